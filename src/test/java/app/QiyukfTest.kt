/*
 * Exercises classes under com.qiyukf with Robolectric, each test on its own. The tests cover
 * symmetric ciphers that round-trip data and DNS failover server choice. They also cover a
 * WebSocketChannel and probe against a local TLS MockWebServer, and Parcelable round trips of
 * event records. The rest check packets serialized and then parsed back, logs that keep token
 * values out, and the order in which OptionsStore writes its file. State shared across tests is
 * reset or restored before use: the DnsFailoverManager singleton, the LinkRegistry pool,
 * SdkContext, and the JVM trust-store system properties.
 */
package app

import android.os.Parcel
import android.os.Parcelable
import com.qiyukf.AIEventRecord
import com.qiyukf.AiUserPageResponse
import com.qiyukf.ByteCodec
import com.qiyukf.ChannelHandler
import com.qiyukf.DnsFailoverManager
import com.qiyukf.EventExtension
import com.qiyukf.InboundPacket
import com.qiyukf.LinkEventReporter
import com.qiyukf.LinkRegistry
import com.qiyukf.LoginEventModel
import com.qiyukf.NetworkType
import com.qiyukf.OptionsStore
import com.qiyukf.OutboundPacket
import com.qiyukf.ProtocolSession
import com.qiyukf.SessionInfoResponse
import com.qiyukf.StringPayload
import com.qiyukf.SymmetryUtils
import com.qiyukf.a6
import com.qiyukf.a60
import com.qiyukf.nimlib.SdkContext
import com.qiyukf.nimlib.net.websocket.WebSocketChannel
import com.qiyukf.nimlib.push.net.lbs.LinkAddress
import com.qiyukf.nimlib.push.packet.symmetry.SymmetryType
import com.qiyukf.nimlib.push.websocketprobe.WebSocketScheduledTask
import com.qiyukf.nimlib.report.extension.DualStackEventExtension
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.YSFOptions
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.ByteString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.ObjectInputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.security.KeyStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QiyukfTest {
    @Test
    fun everySymmetryTypeDecryptsWhatItEncryptedUnderTheSameKey() {
        assertEquals(96, SymmetryUtils.getKeyLength(SymmetryType.AES_GCM_NoPadding))
        for (type in SymmetryType.values()) {
            val key = SymmetryUtils.generateKey(type)
            // Encrypts with a cipher from createCipher and decrypts with a second one from
            // createCipherWithMode, built from the same key and length.
            val sealed = SymmetryUtils.createCipher(type, key, SymmetryUtils.getKeyLength(type)).encrypt("hello".toByteArray())
            val again = SymmetryUtils.createCipherWithMode(type, key, SymmetryUtils.getKeyLength(type))
            // The type's name is the failure message, so a failure names the type that did not
            // round-trip.
            assertArrayEquals(type.name, "hello".toByteArray(), again.decrypt(sealed))
        }
    }

    @Test
    fun dnsFailoverMovesOnFromTheFailedServerWhenRequestsComeQuickly() {
        val dns = DnsFailoverManager.getInstance()
        // The singleton keeps its state between tests, so it is reset first.
        dns.reset()
        // After a FAILED network update, no server is available until requests are recorded.
        dns.updateServers(NetworkType.FAILED)
        assertFalse(dns.isServerAvailable())
        dns.recordRequest(5_000)
        // A second request 800 after the first makes a server available again.
        dns.recordRequest(5_800)
        assertTrue(dns.isServerAvailable())
        // a network change rebuilds a shorter list, used from its first server
        dns.updateServers(NetworkType.ETHERNET)
        assertTrue(dns.isServerAvailable())
    }

    @Test
    fun webSocketChannelWritesToALocalServerAndTheProbeReportsItOpen() {
        val cert = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        // The certificate is stored as a trusted entry in a temporary PKCS12 file with the
        // password "local".
        val trust = File.createTempFile("localhost", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("localhost", cert.certificate) }
            .store(trust.outputStream(), "local".toCharArray())
        // the clients these files build trust the JVM's trust store: for this test, the local server's certificate
        val trustStore = mapOf("javax.net.ssl.trustStore" to trust.path, "javax.net.ssl.trustStorePassword" to "local", "javax.net.ssl.trustStoreType" to "PKCS12")
        // Keeps the earlier values, null where a property was unset, so finally can restore or
        // clear each one.
        val saved = trustStore.mapValues { System.getProperty(it.key) }
        trustStore.forEach { (k, v) -> System.setProperty(k, v) }
        val received = LinkedBlockingQueue<ByteString>()
        val server = MockWebServer()
        try {
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
            // The first upgrade serves the channel: each binary message goes into received, and a
            // close is answered with the same code.
            server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    received.add(bytes)
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(code, null)
                }
            }))
            val probeClosed = LinkedBlockingQueue<Int>()
            // The second upgrade serves the probe and records the close code the probe sends.
            server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    probeClosed.add(code)
                    webSocket.close(code, null)
                }
            }))
            val inactive = CountDownLatch(1)
            // The handler's callback releases the latch; closing the channel must trigger it
            // within 5 s.
            val channel = WebSocketChannel(ChannelHandler { inactive.countDown() }, null)
            channel.setTimeout(null, 5_000)
            assertTrue(channel.webSocket.connect(InetSocketAddress("localhost", server.port)))
            // Waits up to 5 s for the write's future, so a write that never completes fails here.
            channel.write(ByteBuffer.wrap("ping".toByteArray())).get(5, TimeUnit.SECONDS)
            assertEquals("ping", received.poll(5, TimeUnit.SECONDS)?.utf8())
            channel.close()
            assertTrue(inactive.await(5, TimeUnit.SECONDS))
            assertFalse(channel.isOpen)

            SdkContext.setContext(RuntimeEnvironment.getApplication())
            // Puts the local server into the pool the probe connects to.
            LinkRegistry.getWebSocketPool().add(LinkAddress("localhost", server.port))
            WebSocketScheduledTask(LoginEventModel(mapOf("code" to 200))).executeProbe()
            val report = LinkEventReporter.REPORTED.last()
            // The report must begin with the probe tag, the server's host:port, -200 and a space.
            assertTrue(report, report.startsWith("kWebSocketProbe localhost:${server.port} -200 "))
            // the probe leaves no connection open behind it
            assertEquals(1000, probeClosed.poll(5, TimeUnit.SECONDS))
        } finally {
            server.shutdown()
            // Put back or cleared even when an assert failed, so later tests see the original
            // trust store.
            saved.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        }
    }

    @Test
    fun eventRecordsComeBackFromTheirParcelForm() {
        val record = AIEventRecord().apply { latency = 30; sentBytes = 7; extension.add(EventExtension()) }
        val copy = parcelled(record) { AIEventRecord.CREATOR.createFromParcel(it) }
        assertEquals(record, copy)
        assertEquals(30L, copy.latency)
        // the parcel form ends in latency, sent bytes and received bytes
        val parcel = Parcel.obtain().apply { copy.writeToParcel(this, 0) }
        // Three longs of 8 bytes each make 24 bytes, so this reads the last three values in the
        // parcel.
        val counters = { parcel.setDataPosition(parcel.dataSize() - 24); List(3) { parcel.readLong() } }
        assertEquals(listOf(30L, 7L, 0L), counters())
        parcel.setDataPosition(parcel.dataSize() - 24)
        // Overwrites the three values in place and then parses from the start.
        listOf(88L, 7L, 4096L).forEach(parcel::writeLong)
        parcel.setDataPosition(0)
        val read = AIEventRecord.CREATOR.createFromParcel(parcel)
        assertEquals(88L, read.latency)
        // Empties the parcel, so counters reads only what read writes back.
        parcel.setDataSize(0)
        read.writeToParcel(parcel, 0)
        assertEquals(listOf(88L, 7L, 4096L), counters())
        parcel.recycle()
        // A single EventExtension with nothing set maps to a list holding one empty map.
        assertEquals(listOf(emptyMap<String, Any>()), copy.toMap(HashMap())["extension"])

        val dual = DualStackEventExtension().apply { family = "ipv6"; target = "link.example"; duration = 12; state = 1; code = 408; message = "timeout" }
        val dualCopy = parcelled(dual) { DualStackEventExtension.CREATOR.createFromParcel(it) as DualStackEventExtension }
        assertEquals(dual, dualCopy)
        // toMap keeps the field types: duration comes out as a Long, while state and code come out
        // as Ints.
        assertEquals(mapOf("family" to "ipv6", "target" to "link.example", "duration" to 12L, "state" to 1, "code" to 408, "message" to "timeout"), dualCopy.toMap())
    }

    private fun <T> parcelled(value: Parcelable, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The parcel is recycled only after read has returned.
        return read(parcel).also { parcel.recycle() }
    }

    @Test
    fun requestBodiesReadBackThroughTheResponsesOfTheSameLayout() {
        val session = SessionInfoResponse()
        // The packet is the serialized string followed by 8 bytes; ByteBuffer writes 42
        // big-endian, and it is read back as the timestamp.
        session.parseResponse(InboundPacket(StringPayload("hello").serialize().toByteArray() + ByteBuffer.allocate(8).putLong(42).array()))
        assertEquals("hello", session.sessionInfo.getString(0))
        assertEquals(42L, session.timestamp)

        val p2p = a6("r1", SessionTypeEnum.P2P, false, true, null).serialize().toByteArray()
        // The serialized a6 body follows a single leading byte 1 in the packet given to a60.
        val list = a60().apply { parseResponse(InboundPacket(byteArrayOf(1) + p2p)) }.properties
        // The one parsed entry is read at keys 0, 1, 2 and 4.
        assertEquals(listOf("1", "r1", "0", "1"), listOf(0, 1, 2, 4).map { list.single().getString(it) })
    }

    @Test
    fun aiUserPagesLogNoUserTokenOrSecret() {
        val body = OutboundPacket().put(byteArrayOf(1, 3))
        // Each key is written as an int and then followed by its string.
        mapOf(1 to "ai-1", 8 to "token-1", 10 to "secret-1").forEach { (key, value) -> body.put(ByteCodec.wrapInt(key)).putString(value) }
        val response = object : AiUserPageResponse() {
            override fun getSession() = object : ProtocolSession() {
                override fun getServiceId(): Byte = 6
                override fun getCommandId(): Byte = 36
                override fun getTarget() = ""
            }
        }
        // A trailing 0 byte closes the body before parsing.
        response.parseResponse(InboundPacket(body.put(byteArrayOf(0)).toByteArray()))
        val logged = ShadowLog.getLogsForTag("protocol").joinToString("\n") { it.msg }
        // The protocol log must reach its end line without ever containing the token or the secret
        // value; the log is the failure message.
        assertTrue(logged, "GetAIUserByPageResponse end" in logged && "token-1" !in logged && "secret-1" !in logged)
    }

    @Test
    fun optionsStoreWritesTheAppKeyThenTheOptions() {
        val app = RuntimeEnvironment.getApplication()
        OptionsStore.saveOptions(app, "app-key", YSFOptions().apply { uiCustomization = UICustomization().apply { hideAudio = true } })
        // The file is read in the order it was written: the UTF string first, then the serialized
        // options.
        ObjectInputStream(File(app.applicationInfo.dataDir, "unicorn#cheese#").inputStream()).use {
            assertEquals("app-key", it.readUTF())
            assertTrue((it.readObject() as YSFOptions).uiCustomization.hideAudio)
        }
    }
}
