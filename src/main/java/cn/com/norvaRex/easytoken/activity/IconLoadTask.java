/*
 * Worker that makes sure a serial number exists, downloads the app icon into the picture folder,
 * then activates the app and reports the outcome through the owner's handler messages. If no
 * serial number can be obtained it stops early with message 6. The cancelled flag lets a caller
 * skip the activation and final message once the download is done.
 */
package cn.com.norvaRex.easytoken.activity;

import cn.com.norvaRex.easytoken.util.NetUtil;

import java.io.File;
import java.io.IOException;

/**
 * 图标加载线程。
 */
final class IconLoadTask implements Runnable {

    final AllToken owner;
    /**
     * Checked only after the download, so setting it earlier does not stop the request.
     */
    boolean cancelled;

    public IconLoadTask(AllToken owner) {
        this.owner = owner;
        this.cancelled = false;
    }

    @Override
    public final void run() {
        owner.sendHandlerMessage(3);
        // An empty serial number triggers a request; on success the new value is read back from
        // the database.
        if ("".equals(owner.serialNumber)) {
            boolean reqNum = SplashActivity.requestSerialNumber();
            if (!reqNum) {
                owner.sendHandlerMessage(6);
                return;
            } else {
                owner.serialNumber = owner.dbHelper.getSeriesNo();
            }
        }

        String filePath = "/sdcard/EasyToken_GSTA/picture/" + owner.pictureName;
        // Comparing canonical paths keeps a picture name containing ".." from resolving outside
        // the folder; such a name skips the download, but activation below still runs.
        if (!isInsideFolder("/sdcard/EasyToken_GSTA/picture", filePath)) {
            // outside the picture folder: nothing is downloaded
        } else if (owner.appMode.equals("1")) {
            NetUtil.downloadFile("http://203.0.113.8/sotpcms/appIcon/"
                    + owner.pictureName, filePath,
                    "/sdcard/EasyToken_GSTA/picture");
        } else if (owner.appMode.equals("2")) {
            NetUtil.downloadFile("http://203.0.113.8/sotpcms/appIcon/"
                    + owner.pictureName, filePath,
                    "/sdcard/EasyToken_GSTA/picture");
        }

        if (!cancelled) {
            if (owner.activateApp()) {
                owner.sendHandlerMessage(1);
            } else {
                owner.sendHandlerMessage(0);
            }
        }
    }

    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so a sibling folder does not match and the folder itself
            // is not inside: base "/x/picture" rejects "/x/picture2/a" but accepts "/x/picture/a".
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }
}
