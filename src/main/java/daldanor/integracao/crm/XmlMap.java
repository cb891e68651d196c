/*
 * Converts objects to and from XML text with JAXB. It caches one JAXBContext per class so each
 * context is built once per type and reused. toXml marshals to an indented fragment. fromXml
 * parses through a StAX reader with DTD support and external entities turned off. JAXB failures
 * become ApplicationException on output and EnvironmentException on input, while null input gives
 * null in both directions.
 */
package daldanor.integracao.crm;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmlMap {

    /**
     * Shared by every call on this instance; ConcurrentHashMap lets several threads read and add
     * entries without external locking.
     */
    private Map<Class<?>, JAXBContext> ctxs = new ConcurrentHashMap<>();

    /**
     * Lookup and insertion are separate steps, so concurrent first calls for the same class may
     * each create a context; the map keeps the one stored last.
     */
    private JAXBContext getCtx(Class<?> clazz) throws JAXBException {
        JAXBContext ctx = ctxs.get(clazz);
        if (ctx == null) {
            ctx = JAXBContext.newInstance(clazz);
            ctxs.put(clazz, ctx);
        }
        return ctx;
    }

    public String toXml(Object o) {
        if (o == null)
            return null;
        try {
            // The context is keyed by the runtime class, so a subclass instance gets its own
            // context rather than one for the declared type.
            JAXBContext ctx = getCtx(o.getClass());
            Marshaller marshaller = ctx.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // JAXB_FRAGMENT leaves out the XML declaration, so the output starts directly at the
            // root element.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            StringWriter sw = new StringWriter();
            marshaller.marshal(o, sw);
            return sw.toString();
        } catch (JAXBException e) {
            throw new ApplicationException("Não foi possível converter o objeto para XML: " + o.getClass().getCanonicalName(), e);
        }
    }

    public <T> T fromXml(Class<T> clazz, String xml) {
        // An empty string is treated like null and returns null instead of reaching the parser.
        if (xml == null || xml.isEmpty())
            return null;
        try {
            JAXBContext ctx = getCtx(clazz);
            Unmarshaller unmarshaller = ctx.createUnmarshaller();
            StringReader sr = new StringReader(xml);
            // Leitor sem DTD nem entidades externas
            XMLInputFactory xif = XMLInputFactory.newFactory();
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xsr = xif.createXMLStreamReader(sr);
            @SuppressWarnings("unchecked")
            T objeto = (T) unmarshaller.unmarshal(xsr);
            return objeto;
        } catch (JAXBException | XMLStreamException e) {
            // Binding and stream errors are both wrapped with the target class name.
            throw new EnvironmentException("Falha na conversão do XML para: " + clazz.getCanonicalName(), e);
        }
    }

}
