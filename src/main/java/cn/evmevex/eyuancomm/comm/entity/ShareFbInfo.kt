package cn.evmevex.eyuancomm.comm.entity

/**
 * Description: FB分享
 */
class ShareFbInfo {
    //点赞文本
    var line = ""

    //要标记的对象的应用内 Facebook 标识符
    var tag = ""

    //点赞文本引用的部分
    var quote = ""

    //一个字符串（例如正在推广内容），该字符串将在结果帖子上显示链接。
    var ref = ""

    //将要添加到此帖子中的好友列表。
    var peopleIds: List<String>? = null

    //添加帖子所在地的应用内 Facebook 位置 ID。
    var placeId = ""
    /**
     * peopleIds prints as null when unset, while the other fields print as empty strings.
     */
    override fun toString(): String {
        return "ShareFbInfo(line='$line', tag='$tag', quote='$quote', ref='$ref', peopleIds=$peopleIds, placeId='$placeId')"
    }
}
