/*
 * Reads firmware images from a package. unzip writes each zip entry as a flat file into a folder.
 * getFirmwareFilesOneSide lists a cache subfolder, parses each file name into type, language and
 * version, and loads the bytes. Of the language images, only the one for the requested language,
 * or the English one in its place, is added after the other images. Files whose name does not
 * start with a known type are skipped.
 */
package com.daltanor.commonbluetooth.base.ota;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One image of a firmware package. The package is a zip of images named
 * {@code <TYPE>_<version>.bin}, language images {@code AD_<language>_<version>.bin}.
 */
public class FirmwareFile {
    private static final String DEFAULT_LANGUAGE = "en";

    public final Firmware.TYPE type;
    public final byte[] data;
    private final String version;
    private final String language;

    FirmwareFile(Firmware.TYPE type, String version, String language, byte[] data) {
        this.type = type;
        this.version = version;
        this.language = language;
        this.data = data;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return type.name() + (language != null ? " " + language : "") + " " + version + " (" + data.length + " bytes)";
    }

    public static void unzip(byte[] zip, File folder) throws IOException {
        // The result of mkdirs is not checked, so a folder that cannot be made only shows up as a
        // failure when writing.
        folder.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.isDirectory()) continue;
                // Keeps only the entry's last path component, so every file lands directly in the
                // folder and a later entry with the same name overwrites an earlier one.
                try (OutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()))) {
                    // Copies until read reports the end of the entry with -1.
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    public static FirmwareFile[] getFirmwareFilesOneSide(Context context, String languageCode, String folder) throws IOException {
        return getFirmwareFilesOneSide(context, languageCode, folder, false);
    }

    /**
     * The images unzipped into the cache folder: every CT image, the language image for
     * languageCode (English when that language is missing) and, with includeAI, the AI image.
     */
    public static FirmwareFile[] getFirmwareFilesOneSide(Context context, String languageCode, String folder, boolean includeAI) throws IOException {
        // listFiles gives null when the folder is missing or unreadable; that is treated as empty
        // and yields an empty array.
        File[] names = new File(context.getCacheDir(), folder).listFiles();
        List<FirmwareFile> files = new ArrayList<>();
        FirmwareFile language = null;
        FirmwareFile english = null;
        for (File f : names != null ? names : new File[0]) {
            // "AD_de_1.2.bin" splits into [AD, de, 1.2] and "CT_1.0.bin" into [CT, 1.0]; a version
            // that contains '_' keeps only its last piece.
            String[] parts = f.getName().replaceFirst("\\.bin$", "").split("_");
            Firmware.TYPE type;
            try {
                // valueOf is case-sensitive, so a file named "ct_1.0.bin" is skipped.
                type = Firmware.TYPE.valueOf(parts[0]);
            } catch (IllegalArgumentException e) {
                continue;
            }
            // An AD file with no language part, such as "AD_1.0.bin", counts as an ordinary image
            // and goes into the list.
            boolean isLanguage = type == Firmware.TYPE.AD && parts.length > 2;
            // A name with no underscore gets an empty version.
            FirmwareFile file = new FirmwareFile(type, parts.length > 1 ? parts[parts.length - 1] : "",
                    isLanguage ? parts[1] : null, Files.readAllBytes(f.toPath()));
            if (isLanguage) {
                // When several files match, the last one listed wins, and listFiles promises no
                // order. With languageCode "en", both variables hold the same file.
                if (parts[1].equalsIgnoreCase(languageCode)) language = file;
                if (parts[1].equalsIgnoreCase(DEFAULT_LANGUAGE)) english = file;
            } else if (type != Firmware.TYPE.AI || includeAI) {
                files.add(file);
            }
        }
        if (language != null || english != null) {
            // At most one language image is added, and it comes last.
            files.add(language != null ? language : english);
        }
        return files.toArray(new FirmwareFile[0]);
    }
}
