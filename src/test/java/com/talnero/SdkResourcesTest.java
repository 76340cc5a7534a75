package com.talnero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkResourcesTest {
    @Test
    public void manifestDeclaresTheFileProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.jaltaro.assistanttouch", context.getPackageName());
        ProviderInfo info = context.getPackageManager().resolveContentProvider(
                context.getPackageName() + ".fileProvider", PackageManager.GET_META_DATA);
        assertNotNull(info);
        assertEquals(com.jaltaro.assistanttouch.R.xml.file_paths,
                info.metaData.getInt("android.support.FILE_PROVIDER_PATHS"));
    }
}
