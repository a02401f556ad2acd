// Stands in for the device's package manager knowing the media provider's package: the
// authorities "media" and "secmedia" resolve to the one MediaStoreProvider (Robolectric's own
// package manager shadow answers everything else). Registered for every run in robolectric.properties.
package standin.media;

import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowMediaPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected ProviderInfo resolveContentProvider(String name, int flags) {
        ProviderInfo info = super.resolveContentProvider(name, flags);
        if (info != null || !("media".equals(name) || "secmedia".equals(name))) return info;
        info = new ProviderInfo();
        info.authority = "media;secmedia";
        info.name = MediaStoreProvider.class.getName();
        info.packageName = "com.android.providers.media";
        info.exported = true;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        return info;
    }
}
