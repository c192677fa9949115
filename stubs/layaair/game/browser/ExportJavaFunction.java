// Stand-in for the LayaAir runtime's Java-to-JS callback (layaair.game.browser.ExportJavaFunction). The engine is
// not rebuilt: what the Java side sends to the game's JS is kept in order in SENT and printed, so that the start
// command and the tests can read it.
package layaair.game.browser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportJavaFunction {
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());

    public static void CallBackToJS(Object cls, String method, Object result) {
        String name = cls instanceof Class ? ((Class<?>) cls).getName() : String.valueOf(cls);
        send("CallBackToJS " + name + "." + method + " " + result);
    }

    static void send(String line) {
        SENT.add(line);
        System.out.println("[to JS] " + line);
    }
}
