/*
 * Reply whose data body is an UpgradeConfig, the type declared inside WebConfigSharePre.
 */
package com.cyvatro.response;

import com.google.gson.annotations.SerializedName;
import com.cyvatro.persistence.WebConfigSharePre;

public class ConfigResponse extends BaseResponse {

    @SerializedName("data")
    public WebConfigSharePre.UpgradeConfig data;
}
