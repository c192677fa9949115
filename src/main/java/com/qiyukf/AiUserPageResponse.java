/*
 * Decodes a paged list of AI user records from an inbound packet. parseResponse reads a count,
 * then that many property blocks, and maps each block to an AiUserProperty, turning its JSON
 * model-config string into a NIMAIModelConfig. It then reads a trailing page-query block and logs
 * a summary when a session is attached. The decoded users are kept in a field that getAiUsers
 * returns after parsing.
 */
package com.qiyukf;

import android.text.TextUtils;

import com.qiyukf.nimlib.sdk.ai.config.NIMAIModelConfig;
import com.qiyukf.nimlib.sdk.ai.enums.NIMAIModelType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ProtocolCommand(command = "36", service = 6)
public class AiUserPageResponse extends BaseCommand {

    /**
     * Replaced with a new list on every parseResponse call and null before the first call.
     */
    private List<AiUserProperty> aiUsers;

    @Override
    public InboundPacket parseResponse(InboundPacket inboundPacket) throws Exception {
        // The count sizes both lists and bounds the loop; a count of zero gives an empty user
        // list, but the page-query block is still read afterwards.
        int count = ByteCodec.readCount(inboundPacket);
        aiUsers = new ArrayList<>(count);

        // The raw property blocks are kept only so the log below can report how many were read.
        List<PacketReader> propertyList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            PacketReader property = ByteCodec.readProperty(inboundPacket);
            propertyList.add(property);

            AiUserProperty aiUser = new AiUserProperty();

            // 1.账号ID
            aiUser.setAccountId(property.getString(1));
            // 3.用户名称
            aiUser.setName(property.getString(3));
            // 4.头像地址
            aiUser.setAvatar(property.getString(4));
            // 5.用户签名
            aiUser.setSign(property.getString(5));
            //6. 用户状态
            aiUser.setStatus(Integer.valueOf(property.getInteger(6)));
            //7. 用户account id
            aiUser.setUserAccount(property.getString(7));
            //8. 用户登录token
            aiUser.setToken(property.getString(8));
            //9. 应用key
            aiUser.setAppKey(property.getString(9));
            //10. 秘钥
            aiUser.setSecret(property.getString(10));
            //11. 模型类型
            aiUser.setModelType(NIMAIModelType.typeOfValue(property.getInteger(11)));
            //12. 模型配置
            String modelConfigStr = property.getString(12);
            // Stays null when the string is empty or is not valid JSON, because the JSONObject
            // constructor throws before a config object is created.
            NIMAIModelConfig modelConfig = null;
            if (!TextUtils.isEmpty(modelConfigStr)) {
                try {
                    JSONObject modelConfigJson = new JSONObject(modelConfigStr);
                    modelConfig = new NIMAIModelConfig();
                    modelConfig.setModel(modelConfigJson.optString("model"));
                    modelConfig.setPrompt(modelConfigJson.optString("prompt"));

                    // Each numeric option is set only when its key is present, so an absent key
                    // leaves that setter uncalled rather than storing optInt's 0 or optDouble's
                    // NaN fallback.
                    if (modelConfigJson.has("maxTokens")) {
                        modelConfig.setMaxTokens(modelConfigJson.optInt("maxTokens"));
                    }

                    if (modelConfigJson.has("topP")) {
                        modelConfig.setTopP(modelConfigJson.optDouble("topP"));
                    }

                    if (modelConfigJson.has("temperature")) {
                        modelConfig.setTemperature(modelConfigJson.optDouble("temperature"));
                    }

                    if (modelConfigJson.has("prompt_keys")) {
                        // prompt_keys is read as a string and handed to JsonUtil to turn into a
                        // list.
                        List<String> promptKeys = JsonUtil.toStringList(modelConfigJson.getString("prompt_keys"));
                        if (promptKeys != null) {
                            modelConfig.setPromptKeys(promptKeys);
                        }
                        modelConfig.setPromptKeys(promptKeys);
                    }
                } catch (Exception e) {
                    LogUtil.error("AIProtocolTransfer", "fromPropertyToAiUser: parse modelConfig failed, modelConfig=" + modelConfigStr, e);
                }
            }
            aiUser.setModelConfig(modelConfig);
            //15. 创建时间
            aiUser.setCreateTime(property.getLong(15));
            // 16. 更新时间
            aiUser.setUpdateTime(property.getLong(16));

            aiUsers.add(aiUser);
        }

        // The page-query block follows all the user blocks, so it can only be read once the loop
        // has consumed them in order.
        PacketReader pageQueryProperty = ByteCodec.readProperty(inboundPacket);
        // 分页总数
        pageQueryProperty.getInteger(1);
        // 页码
        pageQueryProperty.getString(2);

        // Logging runs only when a session is attached and reports the result code, the number of
        // user blocks and the page-query block.
        ProtocolSession session = getSession();
        if (session != null) {
            ProtocolLog.v("************ GetAIUserByPageResponse begin ****************");
            ProtocolLog.log(session.getServiceId(), session.getCommandId(), "code = " + (int) getResCode());
            ProtocolLog.log(session.getServiceId(), session.getCommandId(), "propertyList size = " + propertyList.size());
            ProtocolLog.log(session.getServiceId(), session.getCommandId(), "pageQueryProperty", pageQueryProperty);
            ProtocolLog.v("************ GetAIUserByPageResponse end ****************");
        }
        // Returns null instead of a follow-up packet, so callers read the results through
        // getAiUsers.
        return null;
    }

    public List<AiUserProperty> getAiUsers() {
        return aiUsers;
    }
}
