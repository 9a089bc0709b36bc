// Stand-in for the company's servers, which can't be had here: the fssync and poytara web services
// (port 4001, /android/android.asmx and /web-dev/android.asmx), the image server (port 80,
// /imagens/<code>.zip) and the update downloads (port 4001, /apk/<file>). It answers on this machine
// from the plain data files in stubs/data, in the ASMX reply shape the app reads, and prints every
// call it receives. stubs/hosts points the host names that the app uses at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class StandInServer {

    private static StandInServer instance;

    private volatile Path dados = Paths.get("stubs", "data");
    private final Map<String, String> ultimoProduto = new ConcurrentHashMap<>();
    private final List<String> recebidos = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server once per JVM, on ports 4001 and 80 of this machine. */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            StandInServer s = new StandInServer();
            s.listen(4001, s::servicos);
            s.listen(80, s::imagens);
            instance = s;
        }
        return instance;
    }

    /** Forgets what was received and stored, and reads the data from the given folder from now on. */
    public void reset(Path pastaDados) {
        dados = pastaDados;
        ultimoProduto.clear();
        recebidos.clear();
    }

    /** Every call received, as "method name=value&...", in order. */
    public List<String> recebidos() {
        synchronized (recebidos) {
            return new ArrayList<>(recebidos);
        }
    }

    private interface Rota {
        void atender(HttpExchange ex) throws Exception;
    }

    private void listen(int porta, Rota rota) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 50);
        server.createContext("/", ex -> {
            try {
                rota.atender(ex);
            } catch (Exception e) {
                e.printStackTrace();
                responder(ex, 500, new byte[0]);
            } finally {
                ex.close();
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-" + porta);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // region Web services

    private void servicos(HttpExchange ex) throws Exception {
        String caminho = ex.getRequestURI().getPath();
        if (caminho.startsWith("/apk/")) {
            enviarArquivo(ex, dados.resolve("apk").resolve(nomeSimples(caminho.substring(5))));
            return;
        }
        int barra = caminho.lastIndexOf('/');
        String base = caminho.substring(0, barra);
        String metodo = caminho.substring(barra + 1);
        if (!base.equals("/android/android.asmx") && !base.equals("/web-dev/android.asmx")) {
            responder(ex, 404, new byte[0]);
            return;
        }
        String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = formulario(corpo);
        recebidos.add(metodo + " " + corpo);
        System.out.println("[stand-in] " + metodo + " " + corpo);

        String endereco = "http://" + ex.getRequestHeaders().getFirst("Host");
        String valor;
        switch (metodo) {
            case "fsSync_login":
                valor = representante(p.get("cod_rca")) != null ? "OK"
                        : "Representante " + p.get("cod_rca") + " não cadastrado. Procure o suporte.";
                break;
            case "fsSync_pegarconfiguracoes":
            case "fsSync_preferencias":
                valor = configuracoes(p.get("cod_rca"), endereco + base);
                break;
            case "fsSync_baixar":
                valor = volumes(p.get("cod_rca"), p.get("dt_envio"));
                break;
            case "fsSync_salvaDownloadUltimoProduto":
                ultimoProduto.put(p.get("imei"), p.get("cod_produto") + ";" + p.get("data_envio"));
                valor = "TRUE";
                break;
            case "fsSync_buscaUltimoDownloadProduto":
                valor = ultimoProduto.getOrDefault(p.get("imei"), "nada");
                break;
            case "InformaImagemComErro":
            case "poytara_erro":
                valor = "TRUE";
                break;
            case "fsSync_fimSincronismo":
                valor = "OK";
                break;
            case "Android_UltimaVersao":
                String[] v = versaoMaisNova(p.get("codigoAplicacao"), p.get("versao"));
                valor = v == null ? "[nada]" : "[" + v[0] + "][" + v[2] + "][" + v[5] + "][" + v[3] + "][" + v[4]
                        + "][" + endereco + "/apk/" + v[4] + "][" + v[6] + "]";
                break;
            case "MobileNovaVersao":
                String[] n = versaoMaisNova(p.get("id_app"), p.get("versao"));
                valor = n == null ? "null" : String.join("#", n[0], n[1], n[2], n[3], n[4],
                        endereco + "/apk/" + n[4], n[5], String.valueOf(Files.size(dados.resolve("apk").resolve(n[4]))));
                break;
            default:
                responder(ex, 404, new byte[0]);
                return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + valor + "</string>";
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        responder(ex, 200, xml.getBytes(StandardCharsets.UTF_8));
    }

    private String[] representante(String codigo) throws IOException {
        for (String[] r : linhas("representantes.txt")) {
            if (r[0].equals(codigo)) {
                return r;
            }
        }
        return null;
    }

    private String configuracoes(String codigo, String webService) throws IOException {
        String[] r = representante(codigo);
        if (r == null) {
            return "fail";
        }
        return String.join(";", r[0], r[1], webService, "http://imagens.example/imagens/", r[2], r[3], r[4]);
    }

    private String volumes(String codigo, String dtEnvio) throws IOException {
        if (representante(codigo) == null) {
            return "fail";
        }
        LocalDateTime depoisDe = null;
        try {
            depoisDe = LocalDateTime.parse(dtEnvio);
        } catch (Exception e) {
            // "null" ou vazio: todos os produtos
        }
        List<String[]> produtos = new ArrayList<>();
        for (String[] p : linhas("produtos.txt")) {
            if (depoisDe == null || LocalDateTime.parse(p[0]).isAfter(depoisDe)) {
                produtos.add(p);
            }
        }
        if (produtos.isEmpty()) {
            return "fail";
        }
        produtos.sort((a, b) -> LocalDateTime.parse(a[0]).compareTo(LocalDateTime.parse(b[0])));
        return produtos.stream().map(p -> p[0] + ";" + p[1]).collect(Collectors.joining(" - "));
    }

    private String[] versaoMaisNova(String app, String versao) throws IOException {
        String[] maisNova = null;
        int atual = Integer.parseInt(versao.trim());
        for (String[] v : linhas("versoes.txt")) {
            int numero = Integer.parseInt(v[3]);
            if (v[1].equals(app) && numero > atual && (maisNova == null || numero > Integer.parseInt(maisNova[3]))) {
                maisNova = v;
            }
        }
        return maisNova;
    }

    // endregion

    // region Images

    private void imagens(HttpExchange ex) throws Exception {
        String caminho = ex.getRequestURI().getPath();
        recebidos.add("GET " + caminho);
        String codigo = caminho.startsWith("/imagens/") && caminho.endsWith(".zip")
                ? nomeSimples(caminho.substring(9, caminho.length() - 4)) : "";
        for (String[] p : linhas("produtos.txt")) {
            Path imagem = dados.resolve("imagens").resolve(p[2]);
            if (p[1].equals(codigo) && Files.exists(imagem)) {
                responder(ex, 200, zip(codigo, imagem, LocalDateTime.parse(p[0])));
                return;
            }
        }
        responder(ex, 404, new byte[0]);
    }

    /** One entry, <code>.<ext>, dated with the send date and encrypted with that date's password. */
    private byte[] zip(String codigo, Path imagem, LocalDateTime data) throws Exception {
        Path pasta = Files.createTempDirectory("standin");
        try {
            String nome = imagem.getFileName().toString();
            File entrada = pasta.resolve(codigo + nome.substring(nome.lastIndexOf('.'))).toFile();
            Files.copy(imagem, entrada.toPath());
            entrada.setLastModified(data.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());

            ZipParameters parametros = new ZipParameters();
            parametros.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parametros.setEncryptFiles(true);
            parametros.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parametros.setPassword(senha(data.format(DateTimeFormatter.ofPattern("ddMMyyyy")), codigo));
            File arquivo = pasta.resolve(codigo + ".zip").toFile();
            new ZipFile(arquivo).addFile(entrada, parametros);
            return Files.readAllBytes(arquivo.toPath());
        } finally {
            for (File f : pasta.toFile().listFiles()) {
                f.delete();
            }
            pasta.toFile().delete();
        }
    }

    /** The zip password: ACME, then the characters of the date and of the code taken in turn. */
    private static String senha(String data, String codigo) {
        StringBuilder s = new StringBuilder("ACME");
        for (int i = 0; i < Math.max(data.length(), codigo.length()); i++) {
            if (i < data.length()) s.append(data.charAt(i));
            if (i < codigo.length()) s.append(codigo.charAt(i));
        }
        return s.toString();
    }

    // endregion

    private void enviarArquivo(HttpExchange ex, Path arquivo) throws IOException {
        recebidos.add("GET " + ex.getRequestURI().getPath());
        if (Files.isRegularFile(arquivo)) {
            responder(ex, 200, Files.readAllBytes(arquivo));
        } else {
            responder(ex, 404, new byte[0]);
        }
    }

    private static void responder(HttpExchange ex, int status, byte[] corpo) throws IOException {
        // Content-Length is always sent: the app's downloads check it
        ex.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        if (corpo.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(corpo);
            }
        }
    }

    private static String nomeSimples(String nome) {
        return Paths.get(nome).getFileName().toString();
    }

    private static Map<String, String> formulario(String corpo) {
        Map<String, String> p = new HashMap<>();
        for (String par : corpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                String valor = par.substring(igual + 1);
                try {
                    valor = URLDecoder.decode(valor, "UTF-8");
                } catch (IllegalArgumentException | IOException e) {
                    // the app sends some values unencoded: keep them as they came
                }
                p.put(par.substring(0, igual), valor);
            }
        }
        return p;
    }

    private List<String[]> linhas(String arquivo) throws IOException {
        List<String[]> linhas = new ArrayList<>();
        for (String l : Files.readAllLines(dados.resolve(arquivo), StandardCharsets.UTF_8)) {
            if (!l.isBlank() && !l.startsWith("#")) {
                linhas.add(l.trim().split(";", -1));
            }
        }
        return linhas;
    }
}
