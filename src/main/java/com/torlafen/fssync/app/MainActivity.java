/*
 * Drives the sync screen. On start it requests permissions, shows the app version and device id,
 * loads and re-saves preferences, and either reports the stored resume position to the server or
 * offers to restore it from there. The button runs a one-time cleanup of duplicate images, then a
 * worker thread logs in through a web service. On "OK" it refreshes the server-side configuration
 * and, on the main thread, starts DownloadIntentService with a progress dialog. That dialog is
 * refreshed every 100 ms from static counters the service exposes (Total, jaexecutado,
 * fileBeingDownloaded, MsgRet). The settings field, the existe_config flag and the button state
 * are shared between the UI thread and the worker threads.
 */
package com.torlafen.fssync.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torlafen.fssync.app.servicos.Configuracoes;
import com.torlafen.fssync.app.servicos.Login;
import com.torlafen.fssync.app.servicos.PegarUltimaVersao;
import com.torlafen.fssync.app.servicos.infVersao;
import com.torlafen.fssync.app.servicos.wbsUltimoProduto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Null until onCreate runs; the worker threads post every button and dialog change through it,
	 * so it must exist before the button can be clicked.
	 */
	Handler handler = null; // Handler para execução de tarefas na Thread principal
	/**
	 * Current configuration; reloaded in onCreate and onResume, and replaced by
	 * pegarNovasConfiguracoes when the server sends different values. Worker threads read it
	 * without synchronization.
	 */
	InfDados settings;
	TextView txvImei, txvVersao;
	private Button btEntrar;
	private TextView informacoes;
	/**
	 * Polling thread created by progressbar; interrupted by onPause or when progressHandler sees
	 * the download finish, which ends its sleep loop.
	 */
	private Thread background;
	ProgressDialog dialog;
	int increment;
	static Func func = new Func();
	/**
	 * Relative folder handed to DownloadIntentService at login; the click handler's absolute-path
	 * variable of the same name is scoped to the duplicate pass, so the download call uses this
	 * field.
	 */
	static final String local = "/FastSeller/img/";
	/**
	 * Always used as endDownload by pegarPreferencias, whatever value is stored under
	 * "endereco_download".
	 */
	private final String urlImagens = "http://imagens.example/imagens/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Any exception during setup is logged through Util.log and the remaining setup steps are
		// skipped.
		try {
			
			createNotificationChannel();
			// Created on the main thread, so posted Runnables run on the UI thread.
			handler = new Handler();
			// The request is asynchronous, so the READ_PHONE_STATE check below sees the state
			// before the user answers; on a first run the IMEI view may stay empty until the next
			// launch.
			permissao(this, new String[] {
					android.Manifest.permission.INTERNET,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					android.Manifest.permission.READ_PHONE_STATE,
					android.Manifest.permission.ACCESS_WIFI_STATE,
					android.Manifest.permission.ACCESS_NETWORK_STATE });
	
			// Pega e seta a versao atual do app
			try {
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
				txvVersao = (TextView) findViewById(R.id.txvVersao);// Exibe versão do app
				// Shown as "versionName (versionCode)".
				txvVersao.setText(pInfo.versionName + " (" + String.valueOf(pInfo.versionCode) + ")");
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			// Pega e exibe o IMEI do aparelho
			boolean readImei = (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED));
			// True below API 23, where permissions are granted at install time; otherwise true
			// only if READ_PHONE_STATE was already granted.
			if (readImei) {
				txvImei = (TextView) findViewById(R.id.txvImei);
				txvImei.setText(Util.getImei(this));
			}

			// Pega e Salva as preferencias
			settings = pegarPreferencias();
			// Writes the loaded values straight back, so defaults such as tamanho_maximo "500" and
			// the fixed download URL become stored values.
			salvarPreferencias(settings);
			new MyAtualizacao().start(this, settings.IMEI);

			btEntrar = (Button) findViewById(R.id.inicio_btEntrar);
			informacoes = (TextView) findViewById(R.id.novo_informacoes);
			TextView tvLink = (TextView) findViewById(R.id.main_tvLink);
			tvLink.setLinksClickable(true);
			tvLink.setMovementMethod(LinkMovementMethod.getInstance());

			// Verifica se existe Representante
			if ("".equals(settings.codRepresentante)) {
				btEntrar.setEnabled(false);
				btEntrar.setActivated(false);
			} else {
				btEntrar.setEnabled(true);
				btEntrar.setActivated(true);
			}

			btEntrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Disabling first keeps a second click from starting a parallel login; the
					// button is re-enabled only on the failure path or when progressHandler
					// reports the end of the download.
					btEntrar.setEnabled(false);// Desabilita o botao ao ser clicado
					btEntrar.setActivated(false);
					btEntrar.setText("Aguarde...");
					
					try {
						// This SharedPreferences variable shadows the InfDados field only inside
						// the try; the login Runnable below reads the field.
						SharedPreferences settings = getSharedPreferences("preferencias_img_duplicidade",MODE_PRIVATE);
						boolean analisou_duplicidade = settings.getBoolean("analisou_duplicidade", false);
						
						// Runs once: the flag is committed only after the whole loop completes, so
						// an exception, swallowed by the empty catch, makes the pass run again on
						// the next click.
						if(!analisou_duplicidade){
							String local = Environment.getExternalStorageDirectory().toString() + "/FastSeller/img/";
							File[] files = new File(local).listFiles();
							List<String> etapa2 = new ArrayList<String>();
							List<String> etapa3 = new ArrayList<String>();
							// Keeps the .png and deletes the .jpg when both exist, in either
							// order. Example: "12.jpg" is listed first and goes into etapa3; then
							// "12.png" finds "12" there and deletes 12.jpg. In reverse order,
							// "12.jpg" finds "12" in etapa2 and deletes itself. Any extension
							// other than png is handled as the jpg branch.
							for(int i=0; i<files.length; i++)
							{
								String nomeComExtensao = files[i].getName();
								// Strips the last dot and what follows: "a.b.jpg" gives "a.b"; a
								// name with no dot is left unchanged.
								String nomeSemExtensao = nomeComExtensao.replaceFirst("[.][^.]+$", "");
								// The base name is used as a regex, so its dots match any
								// character; for "a.b.jpg" the pattern "a.b." removes the prefix
								// and leaves "jpg".
								String extensao = files[i].getName().replaceFirst(nomeSemExtensao+".", "");
								
								if(extensao.equals("png")){
									if(etapa3.contains(nomeSemExtensao)){
										new File(local+nomeSemExtensao+".jpg").delete();
									}
									etapa2.add(nomeSemExtensao);
								}else{
									if(etapa2.contains(nomeSemExtensao)){
										new File(local+nomeSemExtensao+".jpg").delete();
									}
									etapa3.add(nomeSemExtensao);
								}
								
							}
							
							SharedPreferences.Editor ed = settings.edit();
							ed.putBoolean("analisou_duplicidade", true);
							ed.commit();
							
						}
						
					} catch (Exception e) {

					}
					
					// The login runs off the UI thread because get() blocks until the Login
					// AsyncTask finishes.
					new Thread(new Runnable() {
						public void run() {
							String result;

							try {
								Login cons = new Login();
								String[] Parametros = new String[] {
										settings.webService,
										settings.codRepresentante, settings.IMEI };
								AsyncTask<String, Void, String> asyncWS = cons
										.execute(Parametros);
								result = asyncWS.get();
							} catch (Exception e) {
								// The exception message becomes the result, so it is shown in the
								// message box; if it is null, no box is shown, but the button is
								// still re-enabled below.
								result = e.getMessage();
							}
							if (result != null) {
								if (result.equals("OK")) {
							
									// Both calls block this worker thread on web-service requests;
									// pegarNovasConfiguracoes may replace settings before the
									// posted Runnable saves it.
									pegarNovasConfiguracoes();
									PegaNovaVersao();

									handler.post(new Runnable() {
										public void run() {
											salvarPreferencias(settings);

											// The dialog must be created on the main thread, so
											// the service start and progressbar are posted
											// together after the preferences are saved.
											DownloadIntentService.startActionDownload(MainActivity.this, "8576.zip", local);
											btEntrar.setText("Sincronizando...");
											btEntrar.setEnabled(false);
											btEntrar.setActivated(false);
											progressbar();
										}
									});

								} else {
									final String mensagem = result;
									handler.post(new Runnable() {
										public void run() {
											messagebox("DPC Image Sync", mensagem);
										}
									});
								}
							}
							// Any result other than "OK", including null, restores the button;
							// after "OK" it stays disabled until the download ends.
							if (!"OK".equals(result)) {
								handler.post(new Runnable() {
									public void run() {
										btEntrar.setEnabled(true);
										btEntrar.setActivated(true);
										btEntrar.setText(R.string.texto_botao_sincronizar);
									}
								});
							}
						}
					}).start();
				}
			});

			informacoes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Notificacao(
							"Informações",
							"- Ao instalar a versão 1.1 (26) e clicar em sincronizar, será realizado o download de todas as imagens de produtos desde o início para garantir que não haja falta de imagens. \n\n"
									+ "- Para melhor usabilidade recomendamos que a sincronização de imagens seja realizada no período noturno! \n\n"
									+ "- As próximas versões do Ison virão com um funcionamento mais inteligente, realizando as operações de forma automatizada. Aguarde :)",
							false);
				}
			});
			
			// The resume position (last image number and date) is read from its own preferences
			// file.
			SharedPreferences prefes = getSharedPreferences("preferencias_ultimoproduto", MODE_PRIVATE);
			Integer ultimaImagem = prefes.getInt("ultima_imagem", 0);
			String ultimaData = prefes.getString("ultima_data", null);

			// When both values exist they are reported to the server in the background and
			// existe_config is set synchronously, before onResume reads it. Otherwise the user is
			// asked whether to restore them from the server.
			if (ultimaImagem != 0 && ultimaData != null) {
				
				existe_config = true;
				
				new Thread(new Runnable() {

					@Override
					public void run() {
						salvaUltimoProdutoBD();
					}
				}).start();
			} else {
				naoExisteConfiguracao();
			}
		} catch (Exception e) {
			Util.log(e, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
	

			// Ao iniciar o app carrega as configuracoes salvas em preferencias
			settings = pegarPreferencias();
			
			
			// If the service is still running, for example when the activity was recreated during
			// a sync, the progress dialog is reattached to it.
			if(isMyServiceRunning()){
				btEntrar.setEnabled(false);
				btEntrar.setActivated(false);
				btEntrar.setText("Sincronizando...");
				progressbar();
			}else if(existe_config){
				btEntrar.setEnabled(true);
				btEntrar.setActivated(true);
				btEntrar.setText(R.string.texto_botao_sincronizar);
			}else{
				btEntrar.setEnabled(false);
				btEntrar.setActivated(false);
				btEntrar.setText("Aguarde...");
			}

			// Verifica se existe Representante
			if ("".equals(settings.codRepresentante)) {
				btEntrar.setEnabled(false);
				btEntrar.setActivated(false);
				Toast.makeText(this,"Configure o representante",Toast.LENGTH_LONG).show();
				Intent settingsActivity = new Intent(this,SettingsActivity.class);
				settingsActivity.putExtra("imei",settings.IMEI);
				startActivity(settingsActivity);
			}

		} catch (Exception e) {
			Util.log(e, MainActivity.this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Only the UI polling stops here; the service keeps downloading, and onResume reopens
			// the dialog if it is still running.
			if (background != null)
				if (background.isAlive())
					background.interrupt();

			if (dialog != null)
				if (dialog.isShowing())
					dialog.cancel();

		} catch (Exception e) {
			Util.log(e, MainActivity.this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
	
		try {
			// Items are matched by their title text, not by their id.
			if ("Configurações".equals(item.getTitle())) {
				Intent SettingsActivity = new Intent(this,SettingsActivity.class);
				startActivity(SettingsActivity);
			}
			if ("Agendamento".equals(item.getTitle())) {
				startActivity(new Intent(this, AgendamentoActivity.class));
			}
		} catch (Exception e) {
			Util.log(e, MainActivity.this);
		}
		
		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
	
		return super.onOptionsItemSelected(item);
	}
	/**
	 * FUNÇÃO PARA PEGAR PREFERÊNCIAS SALVAS SOBRE O USUÁRIO E WS PADRÃO
	 * USUÁRIO, SENHA, WEBSERVICE E IMEI
	 *
	 * @return Objeto
	 */

	private InfDados pegarPreferencias() {
		// Builds an InfDados from the default SharedPreferences. The device IMEI, or the serial
		// number when the IMEI is null or reading it throws, is only the default; a stored "imei"
		// preference takes precedence.
		InfDados settings = new InfDados();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			// Identifica o dispositivo Coletor através do IMEI
			settings.IMEI = Util.getImei(this);
			if (settings.IMEI == null)
				settings.IMEI = Util.getSerialNumber(this);

		} catch (Exception e) {
			settings.IMEI = Util.getSerialNumber(this);
		}

		settings.codRepresentante = prefs.getString("cod_rca", "");
		settings.Senha = prefs.getString("senha_rca", "");
		settings.IMEI = prefs.getString("imei", settings.IMEI);
		// With a debugger attached the test URL is used, whatever URL is stored.
		if (Debug.isDebuggerConnected()) {
			settings.webService = preferencias.WEB_SERVICE_URL_TESTE;
		} else {
			settings.webService = prefs.getString("endereco_webservices", preferencias.WEB_SERVICE_URL_OFICIAL);
		}
		settings.endDownload = urlImagens;
		settings.pastaLocal = prefs.getString("endereco_local","/sdcard/FastSeller/img/");
		settings.sincronizar3g = prefs.getBoolean("sincronizar_3gcheckbox",false);
		settings.tamanhoMaximo = prefs.getString("tamanho_maximo", "500");

		return settings;
	}

	/**
	 * FUNÇÃO PARA SALVAR AS PREFERÊNCIAS SOBRE O USUÁRIO E WS PADRÃO
	 * USUÁRIO, SENHA, WEBSERVICE E IMEI
	 *
	 * @return false
	 */

	private Boolean salvarPreferencias(InfDados settings) {

		Boolean confirma = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			// Identifica o dispositivo Coletor através do IMEI
			settings.IMEI = Util.getImei(this);
			if (settings.IMEI == null)
				settings.IMEI = Util.getSerialNumber(this);

		} catch (Exception e) {
			settings.IMEI = Util.getSerialNumber(this);
		}

		// Salva Preferencias em XML Preference

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("senha_rca", settings.Senha);
		editor.putString("cod_rca", settings.codRepresentante);
		editor.putString("imei", settings.IMEI);
		editor.putString("endereco_webservices", settings.webService);
		editor.putString("endereco_download", settings.endDownload);
		editor.putString("endereco_local", settings.pastaLocal);
		editor.putBoolean("sincronizar_3gcheckbox",settings.sincronizar3g);
		editor.putString("tamanho_maximo", settings.tamanhoMaximo);
		// commit writes synchronously before returning, so the next pegarPreferencias sees these
		// values.
		editor.commit();


		return confirma;
	}

	/**
	 * EXIBE UMA CAIXA DE MENSAGEM COM O BOTÃO OK
	 *
	 */

	public void messagebox(String titulo, String mensagem) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(titulo);
		alert.setMessage(mensagem);
		// The button only dismisses the dialog.
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * Starts at the service's current counters, so a reattached dialog resumes where the download
	 * is, e.g. 12 of 40.
	 */
	public void progressbar() {
		increment = 1;
		int maximo = DownloadIntentService.Total;
		int inicio = DownloadIntentService.jaexecutado;

		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setTitle("Listando arquivos para baixar");
		dialog.setMessage("Por favor aguarde. Isto pode demorar alguns minutos...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(inicio);
		dialog.setButton("Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Only raises the static flag; the download stops once
							// DownloadIntentService reads it, and the dialog then closes through
							// the finish branch of progressHandler.
							DownloadIntentService.parar = true;
						} catch (Exception e) {
						}
					}
				});
		dialog.setMax(maximo);
		dialog.show();

		background = new Thread(new Runnable() {
			public void run() {
				try {
					// Keeps posting while progress is below the maximum or the service runs; it
					// exits when the condition fails or when an interrupt breaks the sleep.
					while (dialog.getProgress() < dialog.getMax() || isMyServiceRunning()) {
						Thread.sleep(100);
						progressHandler.sendMessage(progressHandler.obtainMessage());
					}

				} catch (InterruptedException e) {
				}
			}
		});
		background.start();
	}

	/**
	 * Initialized with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				int maximo = DownloadIntentService.Total;
				int execultado = DownloadIntentService.jaexecutado;

				// With Total = 0 and jaexecutado = 0 while the service is running, the file list
				// is still being built, so an indeterminate bar is shown. The next test groups as
				// (equal and nonzero) or (service stopped): 40 of 40 finishes, and so does any
				// state once the service has stopped. Anything else, e.g. 12 of 40, shows the file
				// name and the progress.
				if (execultado == maximo && execultado == 0 && isMyServiceRunning()) {
					dialog.setTitle("Listando arquivos para baixar");
					dialog.setMessage("Por favor aguarde. Isto pode demorar alguns minutos...");
					dialog.setIndeterminate(true);
				} else if (execultado == maximo && execultado != 0 || !isMyServiceRunning()) {
					dialog.setMessage("Download concluido!");
					dialog.setIndeterminate(false);

					btEntrar.setEnabled(true);

					btEntrar.setActivated(true);

					btEntrar.setText(R.string.texto_botao_sincronizar);

					dialog.setProgress(execultado);

					// Ends the polling loop before the dialog closes and the service's final
					// message is shown.
					background.interrupt();
					dialog.cancel();
					messagebox("DPC FastSeller Image Sync", DownloadIntentService.MsgRet);

				} else {

					dialog.setTitle("Sincronizar");
					dialog.setMessage("Baixando...\n" + DownloadIntentService.fileBeingDownloaded
							+ "\n\n"+"Isso pode demorar. Recomendamos que a sincronização de imagens seja realizada no período noturno!");
					dialog.setIndeterminate(false);
					dialog.setMax(maximo);
					dialog.setProgress(execultado);

				}

				dialog.setCancelable(false);

			} catch (Exception e) {
				Util.log(e, MainActivity.this);
			}
		}
	};

	/**
	 * True if any running-service entry has DownloadIntentService's class name.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		Boolean serviceRunning = false;

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (DownloadIntentService.class.getCanonicalName().equals(service.service.getClassName()))
				serviceRunning = true;
		}
		return serviceRunning;
	}

	/**
	 * Must run off the UI thread because get() blocks. String.valueOf turns a null server value
	 * into "null", which counts as a change. The result is saved only when one of the five fields
	 * differs, keeping the stored IMEI, code and password.
	 */
	public void pegarNovasConfiguracoes() {
		try {
			InfDados oldSettings = new InfDados();
			InfDados newSettings = new InfDados();

			oldSettings = pegarPreferencias();

			Configuracoes conf = new Configuracoes();

			String[] Parametros = new String[]{settings.webService, settings.codRepresentante, settings.IMEI};

			AsyncTask<String, Void, InfDados> asyncWS = conf.execute(Parametros);
			newSettings = asyncWS.get();

			if (!String.valueOf(newSettings.webService).equals(oldSettings.webService) ||
				!String.valueOf(newSettings.endDownload).equals(oldSettings.endDownload) ||
				!String.valueOf(newSettings.pastaLocal).equals(oldSettings.pastaLocal) ||
				!String.valueOf(newSettings.tamanhoMaximo).equals(oldSettings.tamanhoMaximo) ||
				!String.valueOf(newSettings.sincronizar3g).equals(String.valueOf(oldSettings.sincronizar3g))) {

				newSettings.IMEI = oldSettings.IMEI;
				newSettings.codRepresentante = oldSettings.codRepresentante;
				newSettings.Senha = oldSettings.Senha;

				salvarPreferencias(newSettings);
				settings = newSettings;
			}
		} catch (Exception e) {
			Log.e("Erro no Webservice", String.valueOf(e.getMessage()));
			Util.log(e, MainActivity.this);
		}
	}

	// SOLICITA AS PERMISSÕES EM TEMPO DE EXECUÇÃO
	public boolean permissao(Activity activity, String permissao) {
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
			return false;
		if (activity.checkSelfPermission(permissao) != PackageManager.PERMISSION_GRANTED) {
			int codigo = 100;
			activity.requestPermissions(new String[] { permissao }, codigo);
			return true;
		}
		return false;
	}

	/**
	 * Requests the whole array, not just the missing entries; returns whether any were missing,
	 * and always false below API 23.
	 */
	public boolean permissao(Activity activity, String[] permissoes) {
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
			return false;
		List<String> listaSolicitacoes = new ArrayList<String>();
		for (String permissao : permissoes) {
			if (activity.checkSelfPermission(permissao) != PackageManager.PERMISSION_GRANTED) {
				listaSolicitacoes.add(permissao);
			}
		}
		if (listaSolicitacoes.size() > 0) {
			activity.requestPermissions(permissoes, 100);
		}
		return listaSolicitacoes.size() > 0;
	}

	private infVersao PegaNovaVersao() {
		try {
			// Blocks on PegarUltimaVersao with the current versionCode; any failure is logged and
			// gives null.
			return new PegarUltimaVersao().execute(settings.webService, String.valueOf(BuildConfig.VERSION_CODE)).get();
		} catch (Exception e) {
			Util.log(e, this);
			return null;
		}
	}
	
	/**
	 * Runs on a background thread. It re-reads the position and sends IMEI, date and image number,
	 * in that order, only if both values exist and a network is connected.
	 */
	private void salvaUltimoProdutoBD(){
		try {
			SharedPreferences prefes = getSharedPreferences("preferencias_ultimoproduto", MODE_PRIVATE);
			Integer ultimaImagem = prefes.getInt("ultima_imagem", 0);
			String ultimaData = prefes.getString("ultima_data", null);

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (ultimaImagem != 0 && ultimaData != null && activeNetwork != null && activeNetwork.isConnected()) {
				wbsUltimoProduto cons = new wbsUltimoProduto();
				List<String> listaParametros = new ArrayList<String>();
				listaParametros.add(settings.IMEI);
				listaParametros.add(ultimaData);
				listaParametros.add(ultimaImagem.toString());
				cons.salvaUltimoProduto(listaParametros);}
		} catch (Exception e) {
			Log.e("Erro no Webservice", String.valueOf(e.getMessage()));
			Util.log(e, MainActivity.this);
		}
	}
	
	/**
	 * "Sim" restores the position from the server in the background; "Não" enables the button
	 * without restoring anything.
	 */
	private void naoExisteConfiguracao(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aviso");
		builder.setMessage("As configurações salvas em seu dispositivo foram apagadas, deseja iniciar o donwload das imagens de onde parou?");
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						pegarUltimoProdutoBD();

					}
				}).start();
			}
		});
		builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btEntrar.setEnabled(true);
				btEntrar.setActivated(true);
				btEntrar.setText(R.string.texto_botao_sincronizar);
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * Expects "number;date", "nada" or an empty string. Example: "1532;x" stores image 1532 and
	 * date "x". Whatever the outcome, including an exception, the posted Runnable enables the
	 * button and sets existe_config.
	 */
	private void pegarUltimoProdutoBD(){
		try {
			List<String> listaParametros = new ArrayList<String>();
			listaParametros.add(settings.IMEI);
			wbsUltimoProduto ultimoProduto = new wbsUltimoProduto();
			String resultado = ultimoProduto.buscaUltimoProduto(listaParametros);

			if (!resultado.isEmpty() && !resultado.equals("nada")) {
				String[] ultimo_produto = resultado.split("\\;");
				salvarUltimoProduto(Integer.parseInt(ultimo_produto[0]),ultimo_produto[1]);
			}
		} catch (Exception e) {
			Log.d("Exceção",
					"<<Erro ao buscar preferences do banco de dados>> "
							+ e.toString());
			
			Util.log(e, MainActivity.this);
		}

		handler.post(new Runnable() {
			public void run() {
				existe_config = true;
				btEntrar.setEnabled(true);
				btEntrar.setActivated(true);
				btEntrar.setText(R.string.texto_botao_sincronizar);
			}
		});
	}
	
	private Boolean salvarUltimoProduto(int ultima_imagem, String data) {

		Boolean confirma = false;

		SharedPreferences prefs = getSharedPreferences("preferencias_ultimoproduto", MODE_PRIVATE);
		// Salva Preferencias em XML Preference
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ultima_imagem", ultima_imagem);
		editor.putString("ultima_data", data);
		// Also clears baixarTudo whenever a position is restored.
		editor.putBoolean("baixarTudo", false);
		editor.commit();
		

		return confirma;
	}
	
	private void Notificacao(String titulo, String mensagem, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titulo);
		builder.setMessage(mensagem);
		builder.setPositiveButton("Fechar",null).create();
		builder.show();
	}
	
	/**
	 * Channels exist only from API 26, so older devices skip this; the channel id comes from
	 * preferencias.CHANNEL_ID.
	 */
	private void createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "Canal notificação Resultado ARES";
			String description = "Canal criado para exibir notificao do aplicativo ARES";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(preferencias.CHANNEL_ID,
			name, importance);
			channel.setDescription(description);
			// Register the channel with the system. You can't change the
			// importance
			// or other notification behaviors after this.
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}
	/**
	 * True once a resume position is known or a restore attempt has finished; onResume uses it to
	 * choose between the enabled and "Aguarde..." button states.
	 */
	private Boolean existe_config = false;
}
