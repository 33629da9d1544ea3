/*
 * Checks how the activity resolves the paths Unity passes to getFileText, getFileContent and
 * isFileExists. A jar: URL into base.apk reads an APK asset. A path under
 * files/Android/obb/<package>/ reads a zip entry of the main expansion file at getObbPath. Any
 * other path reads the file system, and a missing file gives null or false.
 */
package com.braviza.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braviza.Harness;
import com.braviza.activity.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unity's file reads: APK assets, the main expansion file, plain files. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        activity = Harness.launch(UnityPlayerActivity.class).get();
    }

    @Test
    public void assetsReadFromTheApk() {
        // The asset URL as Unity passes it; it reads assets/hello.txt from the test APK.
        String asset = "jar:file:///data/app/com.braviza.zmsl_37/base.apk!/assets/hello.txt";
        assertEquals("asset text\n", activity.getFileText(asset));
        assertTrue(activity.isFileExists(asset));
        assertFalse(activity.isFileExists(asset.replace("hello", "missing")));
    }

    @Test
    public void obbPathsReadEntriesOfTheMainExpansionFile() throws Exception {
        // The expansion file is named main.<versionCode>.<package>.obb inside the OBB dir, so 134
        // and com.braviza.zmsl_37 give main.134.com.braviza.zmsl_37.obb.
        assertEquals(activity.getObbDir() + "/main.134.com.braviza.zmsl_37.obb", activity.getObbPath());
        activity.getObbDir().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(activity.getObbPath()))) {
            zip.putNextEntry(new ZipEntry("level1.bytes"));
            zip.write(new byte[]{1, 2, 3});
        }
        // A path under this prefix is looked up in the expansion zip by the part after the prefix,
        // so dir + "level1.bytes" reads the entry level1.bytes.
        String dir = activity.getFilesDir() + "/Android/obb/com.braviza.zmsl_37/";
        assertArrayEquals(new byte[]{1, 2, 3}, activity.getFileContent(dir + "level1.bytes"));
        assertTrue(activity.isFileExists(dir + "level1.bytes"));

        // An entry missing from the zip: no content, and isFileExists asks the file system.
        assertNull(activity.getFileContent(dir + "level2.bytes"));
        // isFileExists falls back to the file system, so a real file at the path counts even
        // though the zip lacks the entry.
        assertFalse(activity.isFileExists(dir + "level2.bytes"));
        new File(dir).mkdirs();
        Files.write(new File(dir, "level2.bytes").toPath(), new byte[]{9});
        assertTrue(activity.isFileExists(dir + "level2.bytes"));
    }

    @Test
    public void otherPathsReadFromTheFileSystem() throws Exception {
        File file = new File(activity.getFilesDir(), "save.json");
        Files.write(file.toPath(), "{\"v\":1}".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"v\":1}", activity.getFileText(file.getPath()));
        assertTrue(activity.isFileExists(file.getPath()));
        assertFalse(activity.isFileExists(file.getPath() + ".bak"));
        // A missing plain file gives null text, not an empty string.
        assertNull(activity.getFileText(file.getPath() + ".bak"));
    }
}
