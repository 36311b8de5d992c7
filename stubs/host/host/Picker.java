// Stand-in for the person on PictureSelector's screens (host): `@picker NAME...` picks the files NAME... (made in the
// app's files folder when missing) on the next picker screen that opens; `@picker cancel` leaves that screen unpicked.
package host;

import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class Picker {
    public static void run(DartSide side, String args) throws Exception {
        boolean cancel = args.trim().equals("cancel");
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String name : cancel ? new String[0] : args.trim().split("\\s+")) {
            File file = new File(side.app.getFilesDir(), name);
            if (!file.exists()) {
                Files.write(file.toPath(), name.getBytes());
            }
            picked.add(media(file.getPath()));
        }
        // the library keeps the listener of the screen it opens last in its newest selector config
        SelectorConfig before = SelectorProviders.getInstance().getSelectorConfig();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SelectorConfig now = SelectorProviders.getInstance().getSelectorConfig();
                if (now == before || now.onResultCallListener == null) {
                    handler.postDelayed(this, 50);
                } else if (cancel) {
                    now.onResultCallListener.onCancel();
                } else {
                    now.onResultCallListener.onResult(picked);
                }
            }
        });
    }

    /** A picked image at path, as the library's screens hand it on. */
    public static LocalMedia media(String path) {
        // Only path and MIME type are set, while the library's screens also fill in size,
        // dimensions and the real path.
        LocalMedia media = LocalMedia.create();
        media.setPath(path);
        media.setMimeType("image/jpeg");
        return media;
    }
}
