// Stand-in for ksoap2's serialization envelope (not served). The body object goes out as its element
// with one child element per property; with dotNet the children take the element's namespace, as
// .NET services expect. The answer's body element comes back as a SoapObject, nested elements as
// SoapObjects and text as String.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of the answer, as ksoap2 gives it. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        // When the answer holds several properties, ksoap2 returns them all in a Vector, while
        // this stub returns only the first.
        return body == null || body.values.isEmpty() ? null : body.values.get(0);
    }

    @Override
    public void write(XmlSerializer xml) throws IOException {
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
        write(xml, (SoapObject) bodyOut);
        xml.endTag(ENV, "Body").endTag(ENV, "Envelope");
    }

    private void write(XmlSerializer xml, SoapObject object) throws IOException {
        if (dotNet) {
            xml.setPrefix("", object.namespace);
        } else {
            xml.setPrefix("n0", object.namespace);
        }
        xml.startTag(object.namespace, object.name);
        String childNamespace = dotNet ? object.namespace : "";
        for (int i = 0; i < object.names.size(); i++) {
            Object value = object.values.get(i);
            if (value instanceof SoapObject) {
                write(xml, (SoapObject) value);
                continue;
            }
            xml.startTag(childNamespace, object.names.get(i));
            if (value != null) {
                xml.text(base64 && value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value)
                        : String.valueOf(value));
            }
            xml.endTag(childNamespace, object.names.get(i));
        }
        xml.endTag(object.namespace, object.name);
    }

    @Override
    public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
        while (!(xml.next() == XmlPullParser.START_TAG && "Body".equals(xml.getName()))) {
            if (xml.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body");
            }
        }
        bodyIn = xml.nextTag() == XmlPullParser.START_TAG ? read(xml) : null;
    }

    private Object read(XmlPullParser xml) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(xml.getNamespace(), xml.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = xml.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = xml.getName();
                object.addProperty(name, read(xml));
            } else if (event == XmlPullParser.TEXT) {
                text.append(xml.getText());
            }
        }
        // A text-only element comes back here as a plain String, where ksoap2 gives a
        // SoapPrimitive, so a cast to SoapPrimitive written for ksoap2 fails against this stub.
        return object.names.isEmpty() && text.length() > 0 ? text.toString() : object;
    }
}
