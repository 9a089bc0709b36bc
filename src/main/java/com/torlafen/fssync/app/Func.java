package com.torlafen.fssync.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Func extends Activity {

	private final String urlImagens = "http://imagens.example/imagens/";
	static final String local = "FastSeller/img";

	/**
	 * Função que mostra uma mensagem na tela com duração definida. <br>
	 * Exemplo: msg("Mensagem", 0);
	 * 
	 * @param text
	 *            Mensagem a ser exibida
	 * @param duracao
	 *            Duração da mensagem
	 */
	public void msg(String text, int duracao) {
		Toast.makeText(getApplicationContext(), text, duracao).show();
	}

	/**
	 * funcão que mescla a senha
	 * 
	 * @param wordA
	 *            palavra 1
	 * @param wordB
	 *            palavra 2
	 * @return String com a mescla de wordA e wordB
	 */
	private String MergeStrings(String wordA, String wordB) {

		String mescla = "";
		for (int a = 0; a <= (wordA.length() - 1) || a <= (wordB.length() - 1); a++) {
			if (a <= wordA.length() - 1)
				mescla = mescla + wordA.charAt(a);
			if (a <= wordB.length() - 1)
				mescla = mescla + wordB.charAt(a);
		}

		return mescla;
	}

	public String senhaZip(String arquivo, String dataArquivo, String codProduto) {
		String senha = "";

		try {
			// Characters are interleaved and the longer string's tail is appended: dataArquivo
			// "1234", codProduto "ab" gives "ACME1a2b34".
			senha = "ACME" + MergeStrings(dataArquivo, codProduto);
		} catch (Exception e) {
			senha = e.getMessage();
		}

		return senha;
	}

	public String PegarArquivos() {
		/*
		 * aqui irá pegar o nome do arquivo e a data de modificação
		 */
		File foldersdcard = new File(Environment.getExternalStorageDirectory(), local);
		Date DataArquivo;
		String arquivo;

		if (!foldersdcard.exists()) {
			foldersdcard.mkdirs();
			Log.i("Informações de diretorios", "Diretorio inexistente");
		} else {
			Log.i("Informações de diretorios", "Diretorio Existente");
		}

		// ========================
		// Verificar espaço em disco
		// ========================
		Long Bytes = 0L;
		Long MbDisponivel = 0L;
		Bytes = foldersdcard.getFreeSpace();
		// Integer division truncates, so 5,767,168 bytes gives 5 MB.
		if (Bytes != 0) {
			MbDisponivel = Bytes / 1024 / 1024; // diminuo em mega e passo a
												// MbDisponivel
		}
		try {
			String[] files = foldersdcard.list();
			Arrays.sort(files);

			arquivo = "";
			for (int i = 0; i < files.length; i++) {
				File file = new File(foldersdcard, files[i]);
				// The regex dot is escaped. A name without a dot is skipped. Only the text right
				// after the first dot is compared.
				String[] split = file.getName().split("\\."); // Usar 2 barras,
																// primeira é
																// para
																// caracter
																// especial
				if (split.length > 1 && split[1].equals("jpg")) {
					String nomeArquivo = split[0];
					DataArquivo = new Date(file.lastModified());
					String data = new SimpleDateFormat("dd/MM/yyyy", new Locale("PT", "br")).format(DataArquivo);

					// Logica que forma a Lista de enviar o nome do arquivo e
					// data
					if (arquivo.isEmpty()) {
						// The result is "name,dd/MM/yyyy" entries joined by ";", in sorted
						// file-name order.
						arquivo = nomeArquivo + "," + data;
					} else {
						arquivo = arquivo + ";" + nomeArquivo + "," + data;
					}
				}
			}
		} catch (Exception e) {
			Log.i("Erro", "Erro ao pegar arquivo" + e);
			arquivo = "fail";
		}

		return arquivo;

	}

	public Boolean Descompactar(String Nome) {
		Boolean result = false;
		try {
			// File Input Stream
			File file = new File(Nome);
			ZipFile zfile = new ZipFile(file);
			// local is relative to external storage
			File arquivoDiretorio = new File(Environment.getExternalStorageDirectory(), local);
			arquivoDiretorio.mkdirs(); // Crio o diretorio de destino
			for (Enumeration<? extends ZipEntry> e = zfile.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				String Zentry = entry.getName();
				File arquivoFINAL = new File(arquivoDiretorio, Zentry);
				// Ignora entradas que apontam para fora do diretorio de destino
				if (!arquivoFINAL.getCanonicalPath().startsWith(arquivoDiretorio.getCanonicalPath() + File.separator)) {
					continue;
				}
				arquivoFINAL.getParentFile().mkdirs();

				if (!entry.isDirectory()) {
					BufferedInputStream bis = new BufferedInputStream(zfile.getInputStream(entry));
					int size;
					byte[] buffer = new byte[2048];
					FileOutputStream fos = new FileOutputStream(arquivoFINAL);
					BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
					while ((size = bis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, size);
					}
					bos.flush();
					bos.close();
					bis.close();
				}
			}
			zfile.close();
			result = true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	public long dosToJavaTime(int dosTime) {
		Calendar cal = Calendar.getInstance();
		// DOS time packs year-1980 in bits 25-31, month 1-12 in bits 21-24, day in 16-20, hour in
		// 11-15, minute in 5-10 and seconds/2 in 0-4. Calendar months start at 0, hence the -1.
		// Seconds are doubled, so a field of 29 gives 58. The result uses the default time zone.
		cal.set(((dosTime >> 25) & 0x7f) + 1980, ((dosTime >> 21) & 0x0f) - 1, (dosTime >> 16) & 0x1f, (dosTime >> 11) & 0x1f, (dosTime >> 5) & 0x3f, (dosTime & 0x1f) * 2);
		return cal.getTime().getTime();
	}

	public void Download(String nomeArquivo, String local) {

		String Url = urlImagens + nomeArquivo;

		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Url));
			request.setDescription("Baixando Imagens FastSeller");
			request.setTitle("Imagem "+nomeArquivo);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			

			// This local parameter shadows the field and names a folder under the public external
			// storage root.
			request.setDestinationInExternalPublicDir(local, nomeArquivo);

			// get download service and enqueue file
			DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
