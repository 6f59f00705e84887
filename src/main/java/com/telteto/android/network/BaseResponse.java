/*
 * Common response envelope that Gson fills from the server's resCode and resMsg fields. toString
 * prints the instance fields by reflection.
 */
package com.telteto.android.network;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BaseResponse {
    @SerializedName("resCode")
    public String resCode;
    @SerializedName("resMsg")
    public String resMsg;


    /**
     * Lets toString skip static fields, which belong to no single response.
     */
    public final boolean isStaticField(Field field) {
        return Modifier.isStatic(field.getModifiers());
    }

    public String getReturnCode() {
        return resCode;
    }

    public String getReturnMsg() {
        return resMsg;
    }


    public void setReturnCode(String resCode) {
        this.resCode = resCode;
    }

    public void setReturnMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(BaseResponse.class.getSimpleName()).append(" [");
        // Only fields declared on BaseResponse itself are read, so subclasses print the same two
        // fields and not their own.
        Field[] fields = BaseResponse.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (isStaticField(field)) {
                continue;
            }
            try {
                // A field that cannot be read is skipped silently, without breaking the output.
                sb.append(field.getName() + "=" + field.get(this) + " ");
            } catch (IllegalAccessException ignored) {

            }
        }
        sb.append(']');

        return sb.toString();
    }


}
