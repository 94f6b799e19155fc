/*
 * Maps a stored server-type string to a ServerType constant by exact comparison with the names of
 * four constants; any other value, including null or a different letter case, falls back to
 * Production.
 */
package app.setting;

import com.dordeno.mobile.platform.viva_setting.ServerType;

public class ServerTypeParser {

    public static ServerType parseServerType(String serverType) {
        if (ServerType.QA.name().equals(serverType)) {
            return ServerType.QA;
        } else if (ServerType.QA_ABROAD.name().equals(serverType)) {
            return ServerType.QA_ABROAD;
        } else if (ServerType.QA_XJP.name().equals(serverType)) {
            return ServerType.QA_XJP;
        } else if (ServerType.PreProduction.name().equals(serverType)) {
            return ServerType.PreProduction;
        } else {
            return ServerType.Production;
        }
    }
}
