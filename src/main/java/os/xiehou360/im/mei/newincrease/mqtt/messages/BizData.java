/*
 * Plain holder whose fields Gson fills by name. Keeping body as a raw JsonElement defers parsing
 * until its type is known; body is null when the JSON lacks one, and the int fields read 0 when
 * absent.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * 业务数据：Payload 的 data 部分（JSON 键 type、subType、body）。
 * type 决定由哪些 MessageProcessor 处理，body 由各处理器再解析成自己的实体。
 */
public class BizData implements Serializable {

    // 业务类型
    private int type;
    // 业务子类型
    private int subType;
    // 业务内容
    private JsonElement body;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public JsonElement getBody() {
        return body;
    }

    public void setBody(JsonElement body) {
        this.body = body;
    }
}
