/*
 * Sends sale queries, sale submissions and cancellations as SOAP requests over HTTP POST and turns
 * the reply into a FidelizOut. All three public operations go through fidelizAcesso, which stamps
 * the request, serializes it with XmlMap and wraps it in one of two envelope layouts chosen at
 * construction. It then posts the envelope to the URL built from server and port, parses the SOAP
 * reply and deserializes the text found under FidelizAcessoResult. Parsing and serialization
 * failures become ApplicationException; transport failures become EnvironmentException.
 */
package daldanor.integracao.crm.intellisys;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.XmlMap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;

public class FidelizService {

    /**
     * Per-instance counter that starts at 0, so the first request carries 1; it is never reset and
     * is shared by every operation on this instance.
     */
    private int idAcesso;
    private URL url;
    private XmlMap xmlMap;
    private boolean xmlFormatoDaldanorL;

    public FidelizService(String servidor, int porta, boolean xmlFormatoDaldanorL) {
        this.xmlFormatoDaldanorL = xmlFormatoDaldanorL;
        String sURL = "http://" + servidor;
        if (porta > 0) {
            sURL += ":" + porta;
        }
        try {
            url = new URL(sURL);
        } catch (MalformedURLException e) {
            throw new EnvironmentException("Erro no formato da URL", e);
        }
        xmlMap = new XmlMap();
    }

    public FidelizOut consultaVenda(FidelizIn in) {
        return fidelizAcesso(in);
    }


    public FidelizOut enviaVenda(FidelizIn in) {
        return fidelizAcesso(in);
    }


    /**
     * The reply is still parsed and deserialized even though it is discarded, so a malformed reply
     * still throws here.
     */
    public void cancelaVenda(FidelizIn in) {
        fidelizAcesso(in);
    }

    private FidelizOut fidelizAcesso(FidelizIn in) {
        // Mutates the caller's request object: idAcesso and tipoAcesso are overwritten before
        // serialization.
        idAcesso++;
        in.idAcesso = idAcesso;
        in.tipoAcesso = 1;
        try {
            // The DaldanorL layout is built as text with zero-padded codes. The other layout goes
            // through SAAJ, with the payload in a CDATA section.
            String xmlEnvio = xmlFormatoDaldanorL ? criaSoapMessagePadraoDaldanorL(in) : criaSoapMessage(in);
            String xmlResponse = enviaMensagem(xmlEnvio, "FidelizAcesso");
            return extraiFidelizOut(xmlResponse);
        } catch (SOAPException | IOException e) {
            throw new ApplicationException(e);
        }
    }

    private String criaSoapMessage(FidelizIn in) throws SOAPException, IOException {
        String xmlFideliz = xmlMap.toXml(in);
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        SOAPBody body = message.getSOAPBody();
        SOAPElement sAxmlEnvio = body.addChildElement("sAxml_envio");
        CDATASection cdata = body.getOwnerDocument().createCDATASection(xmlFideliz);
        sAxmlEnvio.appendChild(cdata);
        // Codes are sent unpadded here, unlike in the DaldanorL layout.
        addTag(body, "nACodLojaTrans", String.valueOf(in.dados.codigoLoja));
        addTag(body, "nACodPDVTrans", String.valueOf(in.dados.numPdv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void addTag(SOAPBody body, String tagName, String content) throws SOAPException {
        SOAPElement tg = body.addChildElement(tagName);
        tg.addTextNode(content);
    }

    private String criaSoapMessagePadraoDaldanorL(FidelizIn in) throws IOException {
        String xmlFideliz = xmlMap.toXml(in);
        // '&' must be replaced first, otherwise the '&' inside "&lt;" and "&gt;" would be escaped
        // again; for example "a<b&c" becomes "a&lt;b&amp;c".
        xmlFideliz = xmlFideliz.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // For example, store 7 becomes "0007" and PDV 12 becomes "012".
        String strLoja = StringUtil.lpad(String.valueOf(in.dados.codigoLoja), '0', 4);
        String strPdv = StringUtil.lpad(String.valueOf(in.dados.numPdv), '0', 3);
        String body =
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "    <soap:Body>\n" +
                        "        <sAxml_envio>\n        " + xmlFideliz + "        </sAxml_envio>\n" +
                        "        <nACodLojaTrans>" + strLoja + "</nACodLojaTrans>\n" +
                        "        <nACodPDVTrans>" + strPdv + "</nACodPDVTrans>\n" +
                        "    </soap:Body>\n" +
                        "</soap:Envelope>\n";
        return body;
    }

    private FidelizOut extraiFidelizOut(String xml) throws IOException, SOAPException {
        InputStream bi = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
        SOAPMessage message = MessageFactory.newInstance().createMessage(null, bi);
        SOAPBody body = message.getSOAPBody();
        // Returns null when the tag is absent or holds only whitespace, and that null is handed
        // straight to fromXml.
        String cdata = getCDataValue(body, "FidelizAcessoResult");
        return xmlMap.fromXml(FidelizOut.class, cdata);
    }

    private String getCDataValue(SOAPBody body, String tagName) {
        // Takes the first FidelizAcessoResult anywhere in the body and only its first child that
        // is not whitespace-only text, so the payload must be the first such node inside it.
        Node node = body.getElementsByTagName(tagName).item(0);
        if (node == null)
            return null;
        Node nodeCData = node.getFirstChild();
        while (nodeCData != null && nodeCData.getNodeType() == Node.TEXT_NODE
                && nodeCData.getTextContent().trim().isEmpty())
            nodeCData = nodeCData.getNextSibling();
        if (nodeCData == null)
            return null;
        // getTextContent yields the raw payload whether the reply carries it as CDATA or as
        // entity-escaped text, so both envelope layouts are read the same way.
        return nodeCData.getTextContent().trim();
    }

    /**
     * Each stage maps its IOException to an EnvironmentException with its own stage number in the
     * message. Any status other than 200 fails before the body is read, and connect and read each
     * time out after 10 seconds.
     */
    private String enviaMensagem(String xml, String soapAction) {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection con;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The length is the UTF-8 byte count rather than the character count, so multibyte
            // characters are sized correctly.
            con.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            // Builds "urn:nsfideliz/FidelizAcesso" for the only caller.
            con.setRequestProperty("SOAPAction", "urn:nsfideliz/" + soapAction);
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
        } catch (IOException e) {
            throw new EnvironmentException("Erro [1] enviando mensagem", e);
        }
        try (OutputStream os = con.getOutputStream()) {
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            throw new EnvironmentException("Erro [2] enviando mensagem", e);
        }
        try {
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new EnvironmentException("Erro [3] HTTP: " + con.getResponseCode());
            }
        } catch (IOException e) {
            throw new EnvironmentException(e);
        }
        // readLine strips the terminators, so a CRLF reply comes back with plain '\n' line breaks
        // and ends with a trailing '\n'.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"))) {
            StringBuilder response = new StringBuilder();
            String responseLine = null;
            while ((responseLine = br.readLine()) != null) {
                // Lines are kept whole and joined with a line break, so line breaks and edge
                // spaces inside the payload are preserved.
                response.append(responseLine).append('\n');
            }
            return response.toString();
        } catch (IOException e) {
            throw new EnvironmentException("Erro [4] lendo retorno", e);
        }
    }

}
