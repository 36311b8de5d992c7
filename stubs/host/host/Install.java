// Stand-in for the device's package installer (host): `@install PACKAGE` installs a package as the device would
// have it, so the app's package queries see it.
package host;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import static org.robolectric.Shadows.shadowOf;

public class Install {
    public static void run(DartSide side, String args) {
        PackageInfo info = new PackageInfo();
        info.packageName = args.trim();
        // an installed package is signed by its maker; this one by a made-up certificate
        info.signatures = new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x02})};
        shadowOf(side.app.getPackageManager()).installPackage(info);
    }
}
