/*
 * Runs a background image sync that asks a web service for a list of product image volumes,
 * downloads each volume's zip over HTTP and extracts one image from it into external storage.
 * startActionDownload resets the shared status and queues an intent. onHandleIntent passes it to
 * handleActionDownload, which checks the network and sync preference, fetches the volume list
 * through PegarArquivos, and calls Download for each entry. Download in turn calls Descompactar.
 * Progress and outcome live in public static fields that other code reads, and stopping works
 * through the static parar flag. The last extracted product is kept in a private preferences file
 * and reported to the server.
 */
package com.torlafen.fssync.app;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torlafen.fssync.app.servicos.PegarArquivos;
import com.torlafen.fssync.app.servicos.wbsImagens;
import com.torlafen.fssync.app.servicos.wbsUltimoProduto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.UnzipParameters;

public class DownloadIntentService extends IntentService {

	/**
	 * Shared across threads without synchronization: true while handleActionDownload runs, set
	 * back to false when it finishes or fails during setup.
	 */
	public static Boolean Executando = false;
	/**
	 * Total is the number of volumes in the list and jaexecutado is how many have been handled, so
	 * progress reads as jaexecutado of Total.
	 */
	public static int Total = 0;
	public static int jaexecutado = 0;
	public static String fileBeingDownloaded = "";
	public static String MsgRet = "";
	/**
	 * Checked only before each volume starts, so a stop takes effect after the current Download,
	 * including its retries, returns.
	 */
	public static Boolean parar = false; //indica se usuario quer parar o download
	private static final String ACTION_DOWNLOAD = "com.torlafen.fssync.app.action.BAZ";
	private static Boolean conectado = true;
	private static Boolean erro = false;
	/**
	 * Set by Notificacao; ends the volume loop at its next check, just as parar does.
	 */
	private static Boolean pararPorErro = false;
	private static String imagemFaltando = "";
	private static final String ACTION_FOO = "com.torlafen.fssync.app.action.FOO";
	private static final String EXTRA_PARAM1 = "com.torlafen.fssync.app.extra.PARAM1";
	private static final String EXTRA_PARAM2 = "com.torlafen.fssync.app.extra.PARAM2";
	private final String urlImagens = "http://imagens.example/imagens/";
	private static final String local = "/FastSeller/img/";
	/**
	 * Send date of the volume being handled, taken from the list entry before Download runs;
	 * Descompactar reads it to decide whether to record the last product.
	 */
	private String dt_envio = "";
	private static ConnectivityManager connectivityManager;
	private static NetworkInfo info;
	/**
	 * Supplies the DOS-time conversion and the zip password used in Descompactar.
	 */
	private static Func func = new Func();

	public DownloadIntentService() {
		super("DownloadIntentService");
	}

	public static void startActionFoo(Context context, String param1,
			String param2) {
		try {
			Intent intent = new Intent(context, DownloadIntentService.class);
			intent.setAction(ACTION_FOO);
			intent.putExtra(EXTRA_PARAM1, param1);
			intent.putExtra(EXTRA_PARAM2, param2);
			context.startService(intent);
		} catch (Exception ex) {
			Util.log(ex, context);
		}
	}

	/**
	 * Calls limpar before queuing, so a stop request or error left by an earlier run does not end
	 * the new run at its first check. param2 is a folder path relative to external storage.
	 */
	public static void startActionDownload(Context context, String param1,
			String param2) {
		try {
			limpar();
			Intent intent = new Intent(context, DownloadIntentService.class);
			intent.setAction(ACTION_DOWNLOAD);
			intent.putExtra(EXTRA_PARAM1, param1);
			intent.putExtra(EXTRA_PARAM2, param2);
			context.startService(intent);
		} catch (Exception ex) {
			Util.log(ex, context);
		}
	}

	/**
	 * Runs on the IntentService worker thread, and queued intents are handled one at a time, so
	 * the blocking waits below do not touch the UI thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (intent != null) {
				final String action = intent.getAction();
				if (ACTION_FOO.equals(action)) {
					final String param1 = intent
							.getStringExtra(EXTRA_PARAM1);
					final String param2 = intent
							.getStringExtra(EXTRA_PARAM2);
					handleActionFoo(param1, param2);
				} else if (ACTION_DOWNLOAD.equals(action)) {
					final String param1 = intent
							.getStringExtra(EXTRA_PARAM1);
					final String param2 = intent
							.getStringExtra(EXTRA_PARAM2);
					handleActionDownload(param1, param2);
				}
			}
		} catch (Exception ex) {
			Util.log(ex, this);
		}
	}

	private void handleActionFoo(String param1, String param2) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private void handleActionDownload(String param1, String param2) {
		InfDados preferencias;
		Boolean permitir_download = false;
		try {
			Executando = true;
			jaexecutado = 0;
			Total = 0;
			// cria diretorio onde as imagens serao gravadas
			File diretorio = new File(Environment
					.getExternalStorageDirectory().getPath() + param2);
			diretorio.mkdirs();
			connectivityManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();
			int rede = info.getType();
			String nome_rede = info.getTypeName();
			conectado = info.isConnected();

			// Download rules: with sincronizar3g set, any connected network is accepted. Without
			// it, only a connected Wi-Fi network is accepted, and a mobile network shows a
			// notification, which also sets the error flags. Any other case leaves
			// permitir_download false without a message.
			preferencias = pegarPreferencias();// chama rotina que pega as
												// preferencias do aplicativo

			if (preferencias.sincronizar3g && conectado) {
				permitir_download = true;
			} else if (!preferencias.sincronizar3g && rede == ConnectivityManager.TYPE_WIFI && conectado) {
				permitir_download = true;

			} else if (!preferencias.sincronizar3g && rede == ConnectivityManager.TYPE_MOBILE) {
				permitir_download = false;
				Notificacao(
						"Acme FastSeller Image Sync",
						"Suas configurações não permitem sincronizar via rede celular, entre em contato com a Acme",
						false);
			}
		} catch (Exception ex) {
			// Clears Executando before returning so that readers of the flag do not see the sync
			// as running forever.
			Util.log(ex, this);
			Executando = false;
			return;
		}

		if (permitir_download) {
			// Pegar volume e divisao
			String volumes = null;
			try {
				// The last product date can be null when baixarTudo is still set, and
				// String.valueOf then sends the text "null".
				String[] parametros = { preferencias.webService,
						preferencias.codRepresentante, preferencias.IMEI,
						String.valueOf(pegarUltimoProdutoPref().ultimoProdutoData) };

				// get() blocks this worker thread until the task finishes. Any exception becomes
				// null, and then no volume is downloaded.
				volumes = new PegarArquivos().execute(parametros).get();
			} catch (Exception e) {
				volumes = null;
			}

			try {
				if (volumes != null && !volumes.equals("fail")) {

					// Entries are separated by " - ", and each entry is "date;code" or just
					// "code". For example, "D1;123 - 456" gives "123.zip" with dt_envio "D1", then
					// "456.zip" with dt_envio "".
					String[] listaVolumes = volumes.split(" \\- ");

					if (listaVolumes != null) {

						Total = listaVolumes.length;

						String[] id = new String[2];
						for (int x = 0; x < listaVolumes.length; x++) {
						    // Re-checked before every volume so that a lost connection, a user
						    // stop or a notified error ends the loop early.
						    if(!conectado || parar || pararPorErro){
						    	break;
						    }
							id = listaVolumes[x].split("\\;");

							String baixar = "";
							// If the second field is missing or empty, the first field is used as
							// the code and no send date is kept.
							if (id.length == 2 && !id[1].isEmpty()) {
								baixar = id[1] + ".zip";
								dt_envio = id[0];
							} else {
								baixar = id[0] + ".zip";
								dt_envio = "";
							}

							fileBeingDownloaded = baixar;
							// Holds the zip name including ".zip". The anonymous Runnable below
							// captures it, so it must stay effectively final.
							String cod_prod = baixar; 
							
							if (!Download(baixar, param2)){		
								
								// The not-found report runs on its own thread so the network call
								// does not hold up the next volume. Its IOException is only
								// printed.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											new wbsImagens().naoEncontrado(preferencias.IMEI, cod_prod);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}}).start();	
							} 								
							
							// True at x = 0, 50, 100 and so on, so the first volume also triggers
							// a save.
							if (x % 50 == 0) { // a cada 50 volumes salva na
							          // localização em que está
											saveLastDownloadedProduct(preferencias);
							}
							// Counts handled volumes, success or not. After the third volume (x =
							// 2), for example, it reads 3.
							jaexecutado = x+1;

						}
					}
				}
			} catch (Exception ex) {
				Util.log(ex, this);
				return;
			}
		}

		try{
			fileBeingDownloaded = ""; 
			// The user-stop message is set after the error check, so it wins when both apply. The
			// final server save runs even when downloading was not allowed.
			if(!erro)		
				MsgRet = "Download Concluido";
			
			if(parar)
				MsgRet = "Parado pelo usuario";
			saveLastDownloadedProduct(preferencias);
			
				// Sets jaexecutado to Total so progress shows as complete however the loop ended.
				stopSelf();	
				Executando = false;
				jaexecutado = Total;
		} 
		catch (Exception ex) {
			Util.log(ex, this);
		}
	}
	
	/**
	 * Sends the device id and the last product date and code from the private preferences. While
	 * baixarTudo is set, these come back as null and 0.
	 */
	public void saveLastDownloadedProduct(InfDados  preferencias){
		try{
		    List<String> params = new ArrayList<String>();
		    params.add(preferencias.IMEI);	
		    params.add(pegarUltimoProdutoPref().ultimoProdutoData);	
		    params.add(String.valueOf(pegarUltimoProdutoPref().ultimoProduto));
			wbsUltimoProduto iws = new wbsUltimoProduto();
			iws.salvaUltimoProduto(params);
		}
		catch(Exception ex){ 
			Util.log(ex, this);
		}		
	}

	/**
	 * Returns true only when the zip file was saved. A failed extraction does not change the
	 * result. Names whose canonical path leaves the download folder are rejected before any
	 * network use.
	 */
	public boolean Download(String arquivo_a_baixar, String local_download) {
		Boolean sucess = false;
		int contTentativas = 0;

		try {
			String fileUrl = urlImagens + arquivo_a_baixar;
			String fileName = Environment.getExternalStorageDirectory().getPath()
					+ local_download + arquivo_a_baixar;
			File pastaDownload = new File(Environment.getExternalStorageDirectory().getPath()
					+ local_download);
			if (!dentroDaPasta(pastaDownload, new File(fileName))) {
				return false;
			}
			Integer maxTentativas = 10;
			// Each attempt re-reads connectivity. An attempt made while offline is used up at once
			// with no wait, so ten quick offline checks end the download.
			for (int tentativas = 0; tentativas < maxTentativas && !sucess; tentativas++ ) {
				
				try {
					connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					info = connectivityManager.getActiveNetworkInfo();
					conectado = info.isConnected();
				} catch (Exception ex) {
					conectado = false;
					sucess = false;
				}

				if (conectado) {
					try {
						URL url = new URL(fileUrl);
						
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						// If connect fails, the method waits 10 s and still calls getResponseCode,
						// which attempts the connection again.
						urlConnection.setConnectTimeout(30000);
						
						try{ 					
							urlConnection.connect();
						}
						catch(Exception exr){
							  Log.i("Acme FastSeller Image Sync",String.valueOf(exr.getMessage()));
							  Thread.sleep(10000);
						}

						// cria stream input
						InputStream inputStream = null;
						OutputStream outputStream = null;

						try {
							// A status other than 200 leaves sucess false with no wait, so the
							// next attempt starts at once.
							if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

								// Pegar arquivo e Salvar:
								if (urlConnection.getContentLength() > -1) {

									/* Define buffer InputStream de conexão para ler arquivo */
									inputStream = new BufferedInputStream(
											url.openStream());
									outputStream = new FileOutputStream(fileName);

									// Copies the body in chunks of at most 1024 bytes until read
									// returns -1.
									byte data[] = new byte[1024]; // define tamanho do buffer
									int count;

									// lê stream e grava no buffer
									while ((count = inputStream.read(data)) != -1) {
										outputStream.write(data, 0, count);
									}

									// fecha streams input e output
									outputStream.flush();
									try {
										outputStream.close();
										inputStream.close();
									} catch (Exception ex) {
									}
									sucess = true;
								} else {
									sucess = false;
								}
											
							}
						} catch (IOException e) {
							e.printStackTrace();
							sucess = false;
							Thread.sleep(10000);
						} catch (Exception e) {
							e.printStackTrace();
							sucess = false;
							Thread.sleep(10000);
						} finally {
							urlConnection.disconnect();
							if (outputStream != null) outputStream.close();
							if (inputStream != null) inputStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						sucess = false;
					}
				}
			}

			// Extraction is tried up to 10 times, with a 10 s pause after each failure. The zip is
			// deleted afterwards whether or not it was extracted.
			if (sucess == true) {
				Boolean baixado;
				// tenta descompactar ate 10 vezes, aguardando entre as falhas
				do {
					baixado = Descompactar(fileName);
					contTentativas++;
					if (!baixado) {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} while (contTentativas < 10 && !baixado);
				new File(fileName).delete();
			}
		} catch (Exception e) {
			Util.log(e, this);
		}

		return sucess;
	}

	/**
	 * The separator is appended so that a folder "/a/img" does not accept "/a/img2/x.zip" as
	 * inside it. Canonical paths resolve "..", so a name like "../x.zip" is rejected.
	 */
	private static boolean dentroDaPasta(File pasta, File arquivo) throws IOException {
		String base = pasta.getCanonicalPath();
		String alvo = arquivo.getCanonicalPath();
		String prefixo = base.endsWith(File.separator) ? base : base + File.separator;
		return alvo.startsWith(prefixo);
	}

	/**
	 * Only the last header's name, code and date survive the loop, and only that entry is
	 * extracted, under the name code + "_A" + extension. The password, when needed, is built from
	 * the zip path, that date and the code.
	 */
	private Boolean Descompactar(String origem) {
		String codProduto = "";
		Boolean descompactou = false;
		try {
			ZipFile zip = new ZipFile(origem);

			// define pasta destino para descompactar
			String destino = Environment.getExternalStorageDirectory().toString() + local;

			// define destino
			new File(destino).mkdir();

			// le as informacoes dos arquivos contidos no zip
			List fileHeaderList = zip.getFileHeaders();
			String nome_arquivo = "";
			String extencao = "";
			String dt_arquivo = "";
			for (int i = 0; i < fileHeaderList.size(); i++) {
				FileHeader arquivo_info = (FileHeader) fileHeaderList.get(i);
				SimpleDateFormat convertido_dt = new SimpleDateFormat(
						"ddMMyyyy", new Locale("PT", "br"));
				// Converts the entry's DOS timestamp to milliseconds and formats it as ddMMyyyy
				// for the password.
				long long_ultima_modifica = func.dosToJavaTime(arquivo_info.getLastModFileTime());
				String ultima_modifica = convertido_dt.format(long_ultima_modifica);
				extencao = getExtensao(arquivo_info.getFileName());
				nome_arquivo = arquivo_info.getFileName();
				// replace removes every occurrence of the extension text, not only the ending. For
				// example, "123.jpg" becomes "123".
				nome_arquivo = nome_arquivo.replace(extencao, "");
				codProduto = getCodigo(nome_arquivo);
				dt_arquivo = ultima_modifica;
			}

			if (zip.isEncrypted()) {
				String pass = func.senhaZip(origem, dt_arquivo, codProduto);
				zip.setPassword(pass); // senha gerada para descompactar
													// o arquivo
			}

			UnzipParameters unzipParameters = new UnzipParameters();

			zip.extractFile(nome_arquivo + extencao, destino, unzipParameters,
					codProduto + "_A" + extencao);
			descompactou = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// salva o ultimo produto baixado, somente se descompactou e houver data de envio
		try{ 
	     // A non-numeric or empty code throws here, and the empty catch then skips the save
	     // silently. Clearing baixarTudo first means later runs ask only for volumes after this
	     // product.
	     int ultimo = Integer.valueOf(codProduto);
	     if(descompactou && !dt_envio.isEmpty()){ 
	    	 salvarBaixarTudo(false);
	     	 salvarUltimoProduto(ultimo, dt_envio);
	     }
		}
		catch(Exception ex){
			
		}
		return descompactou;
	}

	/**
	 * Returns the leading run of digits. For example, "123abc" gives "123", "abc" gives "", and an
	 * all-digit name is returned whole. The bound uses the trimmed length, but the substrings come
	 * from the untrimmed name.
	 */
	private String getCodigo(String nome_arquivo) {
		int i = 0;
		String ret = nome_arquivo;
		while (i < nome_arquivo.trim().length()) {
			String letra = ":";
			try {
				letra = nome_arquivo.substring(i, (i + 1));
				int teste = Integer.valueOf(letra);
			} catch (Exception ex) {
				ret = nome_arquivo.substring(0, i);
				break;
			}
			i = i + 1;
		}
		return ret;
	}

	/**
	 * Collects characters from the end up to and including the last dot. For example, "123.jpg"
	 * gives ".jpg", and a name with no dot is returned whole after trimming.
	 */
	private String getExtensao(String nome_arquivo) {
		nome_arquivo = nome_arquivo.trim();
		String ret = "";
		for (int i = (nome_arquivo.length() - 1); i >= 0; i--) {
			String letra = nome_arquivo.substring(i, (i + 1));
			ret = letra + ret;
			if (letra.equals(".")) {
				break;
			}
		}

		return ret;
	}

	/**
	 * The device id comes from Util.getImei, with the serial number used if that throws. A stored
	 * "imei" preference overrides both. With a debugger attached, the development web service
	 * address is used.
	 */
	private InfDados pegarPreferencias() {
		InfDados preferencias = new InfDados();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Pega IMEI do aparelho:
		try {
			preferencias.IMEI = Util.getImei(this);
		} catch (Exception ex) {
			preferencias.IMEI = Util.getSerialNumber(this);
		}

		// Carrega Variaveis
		preferencias.codRepresentante = prefs.getString("cod_rca", "");
		preferencias.Senha = prefs.getString("senha_rca", "");
		preferencias.IMEI = prefs.getString("imei", preferencias.IMEI);
		if (Debug.isDebuggerConnected()) {
			preferencias.webService = "http://webservice.example:4001/web-dev/android.asmx";
		} else {
			preferencias.webService = prefs
					.getString("endereco_webservices",
							"http://webservice.example:4001/android/android.asmx");
		}
		preferencias.endDownload = urlImagens;
		preferencias.pastaLocal = prefs.getString("endereco_local",
				"/sdcard/FastSeller/img/");
		preferencias.sincronizar3g = prefs.getBoolean("sincronizar_3gcheckbox",
				false);

		preferencias.ultimoProduto = prefs.getInt("ultima_imagem", 0);
		preferencias.ultimoProdutoData = prefs.getString("ultima_data", "");

		return preferencias;
	}

	/**
	 * Besides showing the notification, it sets MsgRet, pararPorErro and erro, so any call also
	 * stops the volume loop and suppresses the completion message.
	 */
	private void Notificacao(String titulo, String mensagem,
			Boolean mostrarToast) {
		try {
			Intent intent = new Intent(this, MainActivity.class);
			PendingIntent p = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder b = new NotificationCompat.Builder(this)
					.setVibrate(new long[] { 100, 250, 100, 500 })
					.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
					.setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(titulo).setContentText(mensagem)
					.setContentIntent(p);

			NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Using a fixed id means each new notification replaces the previous one.
			n.notify(R.string.app_name, b.build());

			MsgRet = mensagem;
			pararPorErro = true;
			erro = true;
		} catch (Exception ex) {
			Log.d("Exceção", "<<Erro ao exibir notificacao >> " + ex.toString());
			Util.log(ex, this);
		}
	}

	/**
	 * Reads from its own preference file, not from the defaults used by pegarPreferencias.
	 * baixarTudo defaults to true, so stored values are reported as 0 and null until Descompactar
	 * records a product. For example, 123 stored with baixarTudo unset is returned as 0.
	 */
	private InfDados pegarUltimoProdutoPref() {
		InfDados preferencias = new InfDados();
		SharedPreferences settings = DownloadIntentService.this
				.getSharedPreferences("preferencias_ultimoproduto", MODE_PRIVATE);
		preferencias.ultimoProduto = settings.getInt("ultima_imagem", 0);
		preferencias.ultimoProdutoData = settings.getString("ultima_data", null);
		//caso retorne os dados do ultimo acesso bem suscedido limpa preferencias ja q baixar tudo = true 
		Boolean baixarTudo = settings.getBoolean("baixarTudo", true);
		if(preferencias.ultimoProduto != 0 && preferencias.ultimoProdutoData != null && baixarTudo){
			preferencias.ultimoProduto = 0;
			preferencias.ultimoProdutoData = null;
		}
		return preferencias;
	}

	private Boolean salvarUltimoProduto(int ultimoProduto, String ultimaData) {
		Boolean erro = false;
		SharedPreferences settings = DownloadIntentService.this
				.getSharedPreferences("preferencias_ultimoproduto", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("ultima_imagem", ultimoProduto);
		editor.putString("ultima_data", ultimaData);
		// commit writes synchronously on this worker thread, so the value is on disk before the
		// next volume starts.
		editor.commit();
		return erro;
	}
	
	private Boolean salvarBaixarTudo(boolean baixarTudo) {
		Boolean erro = false;
		SharedPreferences settings = DownloadIntentService.this
				.getSharedPreferences("preferencias_ultimoproduto", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("baixarTudo", baixarTudo);
		editor.commit();
		return erro;
	}

	/**
	 * Resets every shared status flag except the constants. Only startActionDownload calls it,
	 * before queuing.
	 */
	public static void limpar() {
		Executando = false;
		Total = 0;
		jaexecutado = 0;
		MsgRet = "";
		fileBeingDownloaded = "";
		parar = false; //indica se usuario quer parar o download
		conectado = true;
		erro = false;
		pararPorErro = false;
	}


}
