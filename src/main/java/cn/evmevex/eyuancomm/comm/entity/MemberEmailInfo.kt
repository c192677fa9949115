/*
 * Mutable email, code, password and name fields, each starting empty.
 */
package cn.evmevex.eyuancomm.comm.entity

class MemberEmailInfo {
    var email = ""
    var smsCode = ""

    var pwd = ""

    var uName = ""
}
