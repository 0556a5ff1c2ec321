/*
 * Stand-in for a ShareSDK platform. Results come later, from another thread, as from the real
 * service: the request is first posted to the main thread, so a listener set right after the call
 * still gets it, and then handed to the stand-in's own worker thread.
 *
 * The account a sign-in reports comes from the system property "sharesdk.NAME" (NAME is QQ or
 * Wechat) as "userId|userName|userIcon"; without it, showUser reports onError. A share always
 * reports onComplete.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private static Handler worker;
    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        later(new Runnable() {
            @Override
            public void run() {
                String setting = System.getProperty("sharesdk." + getName());
                if (setting == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable("no account"));
                    return;
                }
                String[] parts = setting.split("\\|", 3);
                db.set(parts[0], parts[1], parts[2]);
                HashMap<String, Object> info = new HashMap<>();
                info.put("nickname", parts[1]);
                info.put("figureurl_qq_2", parts[2]);
                listener.onComplete(Platform.this, ACTION_USER_INFOR, info);
            }
        });
    }

    public void share(ShareParams params) {
        later(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    public void removeAccount() {
        db.set(null, null, null);
    }

    private static synchronized void later(final Runnable task) {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("sharesdk");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                worker.post(task);
            }
        });
    }

    /**
     * The stand-in sends nothing anywhere, so it keeps none of the parameters.
     */
    public static class ShareParams {

        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setUrl(String url) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setImageData(Object imageData) {
        }

        public void setShareType(int shareType) {
        }
    }
}
