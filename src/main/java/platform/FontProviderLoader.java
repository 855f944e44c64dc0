package platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import androidx.core.provider.FontRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import emoji.EmojiCompatState;
import emoji.FontResult;

/** Finds a system emoji font provider through the PackageManager. */
public final class FontProviderLoader {
    private FontProviderLoader() {}

    /** Returns the loader for the first system provider, or null when there is none. */
    public static FontResult load(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider == null || provider.applicationInfo == null
                    || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            // The request names the provider's signing certificates, as the font contract wants.
            List<byte[]> certs = new ArrayList<>();
            for (Signature s : pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures) {
                certs.add(s.toByteArray());
            }
            FontRequest request = new FontRequest(provider.authority, provider.packageName,
                    "emojicompat-emoji-font", Collections.singletonList(certs));
            return new FontResult(new EmojiCompatState(context, request));
        }
        return null;
    }
}
