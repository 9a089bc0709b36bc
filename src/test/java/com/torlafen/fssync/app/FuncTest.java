/*
 * Tests Func's file helpers. senhaZip gives an image volume's password from its path, a ddMMyyyy
 * date and the product code, and dosToJavaTime turns a zip entry's DOS timestamp into a Date.
 * PegarArquivos lists the .jpg files in FastSeller/img with their modification dates, and
 * Descompactar extracts a plain zip into that folder.
 */
package com.torlafen.fssync.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FuncTest extends AppTestBase {

    private final Func func = new Func();

    @Test
    public void imageZipOpensOnlyWithSenhaZipOfItsDateAndCode() throws Exception {
        Path zip = Files.createTempFile("8576", ".zip");
        // The volume is fetched with plain java.net.URL, not the app's HTTP client.
        try (InputStream in = new URL("http://imagens.example/imagens/8576.zip").openStream()) {
            Files.copy(in, zip, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        ZipFile arquivo = new ZipFile(zip.toFile());
        FileHeader entrada = (FileHeader) arquivo.getFileHeaders().get(0);
        // The password's date comes from the first entry's DOS time formatted as ddMMyyyy, which
        // is 10012024 for this volume.
        String data = new SimpleDateFormat("ddMMyyyy").format(func.dosToJavaTime(entrada.getLastModFileTime()));
        assertEquals("10012024", data);
        Path destino = Files.createTempDirectory("img");

        // A wrong password must make extraction throw ZipException, proving the archive really is
        // encrypted.
        arquivo.setPassword("ACME8576");
        try {
            arquivo.extractFile(entrada, destino.toString());
            fail("opened with a wrong password");
        } catch (ZipException esperado) {
            // senha errada
        }
        // The password depends on both the date and the code, and the expected value fixes its
        // exact form.
        assertEquals("ACME180507162024", func.senhaZip(zip.toString(), data, "8576"));
        arquivo.setPassword(func.senhaZip(zip.toString(), data, "8576"));
        arquivo.extractFile(entrada, destino.toString());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/imagens/8576.png")),
                Files.readAllBytes(destino.resolve("8576.png")));
    }

    @Test
    public void pegarArquivosListsLocalJpgsWithTheirDates() throws Exception {
        File img = new File(Environment.getExternalStorageDirectory(), "FastSeller/img");
        img.mkdirs();
        // Two .jpg files and one .png are created, all dated 10/01/2024.
        for (String nome : new String[] {"20.jpg", "10.jpg", "30.png"}) {
            File f = new File(img, nome);
            f.createNewFile();
            f.setLastModified(new SimpleDateFormat("dd/MM/yyyy").parse("10/01/2024").getTime());
        }

        // Only the .jpg files are listed, each as its name without the extension, a comma and its
        // dd/MM/yyyy date, joined by semicolons; here 10 comes before 20.
        assertEquals("10,10/01/2024;20,10/01/2024", func.PegarArquivos());

        new File(img, "20.jpg").delete();
        new File(img, "10.jpg").delete();
        new File(img, "30.png").delete();
        img.delete();
        // A plain file where the folder should be makes PegarArquivos return "fail".
        img.createNewFile();
        assertEquals("fail", func.PegarArquivos());
    }

    @Test
    public void descompactarExtractsIntoImgOnExternalStorage() throws Exception {
        File zip = Files.createTempFile("volume", ".zip").toFile();
        // A plain, unencrypted zip with one entry, so no password is involved.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("77_A.png"));
            out.write(new byte[] {1, 2, 3});
        }

        // Descompactar returns true and the entry is written under FastSeller/img.
        assertTrue(func.Descompactar(zip.getPath()));
        assertArrayEquals(new byte[] {1, 2, 3},
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "FastSeller/img/77_A.png").toPath()));
    }
}
