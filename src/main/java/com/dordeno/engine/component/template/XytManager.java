package com.dordeno.engine.component.template;

import android.content.Context;
import android.text.TextUtils;

import com.dordeno.engine.component.template.database.XytManagerDBHelper;
import com.dordeno.engine.component.template.db.IXytInfoDao;
import com.dordeno.engine.component.template.db.XytInfoDaoImpl;
import com.dordeno.engine.component.template.model.FromType;
import com.dordeno.engine.component.template.model.XytInfo;
import com.dordeno.engine.component.template.sp._XytSharedPref;
import com.dordeno.engine.component.template.util._XytUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.runtime.ContextHolder;

/**
 * The registry of local templates (xyt files), by template id (ttid) and by path. A ttid's hex
 * form is "0x" and 16 upper-case hex digits, as in the template file names.
 */
public final class XytManager {
    public static final int ERROR_NO_CONTEXT = 1;
    private static volatile IXytInfoDao dao;

    private XytManager() {
    }

    private static IXytInfoDao dao() {
        if (dao == null) {
            synchronized (XytManager.class) {
                Context context = ContextHolder.getContext();
                if (dao == null && context != null) {
                    XytManagerDBHelper.setAppContext(context);
                    dao = new XytInfoDaoImpl();
                }
            }
        }
        return dao;
    }

    public static String ttidLongToHex(long ttid) {
        return String.format("0x%016X", ttid);
    }

    /**
     * 0 for an empty or malformed text.
     */
    public static long ttidHexStrToLong(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return 0L;
        }
        String digits = hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
        try {
            return Long.parseUnsignedLong(digits, 16);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static XytInfo getXytInfo(long ttid) {
        IXytInfoDao infoDao = dao();
        return infoDao == null ? null : infoDao.queryByTtid(ttid);
    }

    /**
     * Looks the text up as a template path first, then as a hex ttid.
     */
    public static XytInfo getXytInfo(String pathOrHex) {
        IXytInfoDao infoDao = dao();
        if (infoDao == null || TextUtils.isEmpty(pathOrHex)) {
            return null;
        }
        XytInfo info = infoDao.queryByPath(pathOrHex);
        if (info == null && (pathOrHex.startsWith("0x") || pathOrHex.startsWith("0X"))) {
            info = infoDao.queryByTtid(ttidHexStrToLong(pathOrHex));
        }
        return info;
    }

    /**
     * Extra files of a template are not kept in the registry: null.
     */
    public static String getExtInfo(long ttid, int groupCode, int itemIndex) {
        return null;
    }

    /**
     * Registers templates that ship in the app's assets; each file is named by its hex ttid.
     */
    public static void installAsset(List<String> assetPaths, XytInstallListener listener) {
        IXytInfoDao infoDao = dao();
        if (infoDao == null) {
            if (listener != null) {
                listener.onFailed(ERROR_NO_CONTEXT, "no context");
            }
            return;
        }
        List<XytInfo> list = new ArrayList<>();
        for (String path : assetPaths) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            String hex = dot > 0 ? name.substring(0, dot) : name;
            XytInfo info = new XytInfo();
            info.filePath = path;
            info.fileName = name;
            info.ttidHexStr = hex;
            info.ttidLong = ttidHexStrToLong(hex);
            info.fromType = FromType.Local.value();
            info.createTime = System.currentTimeMillis();
            list.add(info);
        }
        infoDao.insertOrReplaceInTx(list);
        _XytSharedPref.getInstance().setLastVersionCode(_XytUtil.getVersionCode(ContextHolder.getContext()));
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
