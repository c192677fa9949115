/*
 * Phone, area code, code, password and name fields, each starting empty.
 */
package cn.evmevex.eyuancomm.comm.entity

class MemberPhoneInfo {
    var phoneNum = ""
    var areaCode = ""
    var smsCode = ""

    var pwd = ""

    var uName = ""
}
