/*
 * Stand-in for the ABC bank front, which cannot be had here. It answers each POST from the data
 * file (java Properties, re-read for every request) and a files folder; nothing in a reply is fixed:
 *   simulator uploadFile / downloadFile  store and return files in the folder;
 *   ap CQRD39  apply.<BusiNo>.<BusiType> or apply.<CodReqSeq> = Name:value,... under Hermes;
 *   ap CQRD37  note.<CdNo> = Name:value,... under Hermes/BillInf, with CdNo;
 *   ap CQRD40  discount.<BtNo>.<BusiType> or discount.<CodReqSeq> = records split by ';', fields
 *              by '|', written one a line as a detail file in the folder and named in the reply.
 * Usage: BankFront <port> <data file> <files folder>
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class BankFront {
    private final Path data;
    private final Path folder;

    private BankFront(Path data, Path folder) {
        this.data = data;
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("bank front stand-in on port " + server.getAddress().getPort());
    }

    /** Port 0 takes a free port; the server's address tells which. */
    public static HttpServer start(int port, Path data, Path folder) throws IOException {
        Files.createDirectories(folder);
        BankFront front = new BankFront(data, folder);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", front::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            Element request = new SAXBuilder().build(new StringReader(body.toString("UTF-8"))).getRootElement();
            Properties props = new Properties();
            try (Reader reader = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
                props.load(reader);
            }
            Element rsp = "simulator".equals(request.getName()) ? simulator(request) : ap(request, props);
            reply = new XMLOutputter(Format.getRawFormat()).outputString(rsp).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
        } catch (Exception e) {
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, reply.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Element simulator(Element request) throws IOException {
        String bizType = request.getChild("head").getChildTextTrim("bizType");
        Element reqPara = request.getChild("body").getChild("reqPara");
        String fileName = reqPara.getChildTextTrim("fileName");
        Path file = fileName == null || fileName.isEmpty() ? null : folder.resolve(fileName);
        Element root = new Element("simulator");
        Element head = child(root, "head", null);
        Element rspPara = child(child(root, "body", null), "rspPara", null);
        Element status = child(rspPara, "status", null);
        String code = "BIZ_SUCCESS";
        String msg = "";
        if ("uploadFile".equals(bizType) && file != null) {
            Files.write(file, reqPara.getChildText("fileContent").getBytes(StandardCharsets.UTF_8));
        } else if ("downloadFile".equals(bizType) && file != null && Files.isRegularFile(file)) {
            child(rspPara, "fileContent", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } else if ("uploadFile".equals(bizType) || "downloadFile".equals(bizType)) {
            code = "FILE_NOT_FOUND";
            msg = "no file named " + fileName;
        } else {
            child(head, "rspcode", "UNKNOWN_BIZTYPE");
            child(head, "rspMsg", "unknown bizType " + bizType);
            return root;
        }
        child(head, "rspcode", "BIZ_SUCCESS");
        child(head, "rspMsg", "");
        child(status, "code", code);
        child(status, "msg", msg);
        return root;
    }

    private Element ap(Element request, Properties props) throws IOException {
        String transCode = request.getChildTextTrim("CCTransCode");
        Element hermes = request.getChild("Hermes");
        Element root = new Element("ap");
        child(root, "CCTransCode", transCode);
        String key;
        String value;
        if ("CQRD37".equals(transCode)) {
            key = "note." + hermes.getChildTextTrim("CdNo");
            value = props.getProperty(key);
            if (value != null) {
                Element billInf = child(child(root, "Hermes", null), "BillInf", null);
                child(billInf, "CdNo", hermes.getChildTextTrim("CdNo"));
                fields(billInf, value);
            }
        } else if ("CQRD39".equals(transCode) || "CQRD40".equals(transCode)) {
            String prefix = "CQRD39".equals(transCode) ? "apply." : "discount.";
            String busiNo = hermes.getChildTextTrim("CQRD39".equals(transCode) ? "BusiNo" : "BtNo");
            key = prefix + (busiNo != null ? busiNo + "." + hermes.getChildTextTrim("BusiType") : hermes.getChildTextTrim("CodReqSeq"));
            value = props.getProperty(key);
            if (value != null && "CQRD39".equals(transCode)) {
                fields(child(root, "Hermes", null), value);
            } else if (value != null) {
                String[] records = value.isEmpty() ? new String[0] : value.split(";");
                String fileName = "CQRD40_" + request.getChildTextTrim("ReqSeqNo") + ".txt";
                Files.write(folder.resolve(fileName), String.join("\n", records).getBytes(StandardCharsets.UTF_8));
                Element cme = child(root, "Cme", null);
                child(cme, "FieldNum", "8");
                child(cme, "RecordNum", String.valueOf(records.length));
                child(root, "FileFlag", "1");
                child(child(root, "Cmp", null), "BatchFileName", fileName);
            }
        } else {
            child(root, "RespCode", "9999");
            child(root, "RespInfo", "unknown transaction " + transCode);
            return root;
        }
        boolean found = value != null;
        root.addContent(1, new Element("RespCode").setText(found ? "0000" : "CQRD37".equals(transCode) ? "9999" : "ETCTCSC0042"));
        root.addContent(2, new Element("RespInfo").setText(found ? "" : "nothing stored under " + key));
        return root;
    }

    private static void fields(Element parent, String value) {
        for (String pair : value.split(",")) {
            int colon = pair.indexOf(':');
            child(parent, pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
        }
    }

    private static Element child(Element parent, String name, String text) {
        Element child = new Element(name);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }
}
