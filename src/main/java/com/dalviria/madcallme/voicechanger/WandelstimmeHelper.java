/*
 * Loads an XML voice preset into a `Wandelstimme` filter and pushes audio byte buffers through it.
 * `setPreset` replaces the single shared filter. SAX events stream into the filter between
 * `createPreset` and `applyPreset`. Until a preset is set, `convertBytes` returns its input array
 * untouched and `getTail` returns an empty array.
 */
package com.dalviria.madcallme.voicechanger;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import web.mutagen.Wandelstimme;
import web.mutagen.WandelstimmeInstaller;

public class WandelstimmeHelper {

    private static Wandelstimme filter;

    /**
     * Must finish before conversion takes effect. If parsing throws, `filter` already holds the
     * new, unapplied instance.
     */
    public static void setPreset(Context ctx, int nNumChannels , long nSampleRate , String presetPath) throws Exception {
        // The library's LADSPA path is set before the filter is constructed. The sample rate is
        // cast to int for the constructor.
        Wandelstimme.setLadspaPath(WandelstimmeInstaller.getLadspaDir(ctx).getAbsolutePath());
        System.out.printf("Wandelstimme: LADSPA path=\"%s\"\n", Wandelstimme.getLadspaPath());
		filter = new Wandelstimme(nNumChannels, (int) nSampleRate);
        filter.createPreset();
        SAXParserFactory sfactory = SAXParserFactory.newInstance();
        SAXParser parser = sfactory.newSAXParser();
        SAXPars handler = new SAXPars(filter);
        // Turns off external DTD loading. A parser that lacks one of these features throws, and
        // the empty catches let parsing continue without it.
        try {
            parser.getXMLReader().setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception exc) {
        }
        // keep external entities from being resolved while parsing presets
        try {
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception exc) {
        }
        try {
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception exc) {
        }
        // The preset name is resolved inside the installer's presets directory.
        parser.parse(new File(WandelstimmeInstaller.getPresetsDir(ctx), presetPath),
                handler);
        filter.applyPreset();
    }

    /**
     * Forwards each element's qualified name and its text to the filter. SAX may split one text
     * run across several `characters` calls, and each piece is forwarded separately.
     */
    static private class SAXPars extends DefaultHandler {
        private Wandelstimme wandelstimme;

        SAXPars(Wandelstimme w) {
            wandelstimme = w;
        }

        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException {
            wandelstimme.onStartElement(qName);
        }

        public void characters(char[] ch, int start, int length) {
            wandelstimme.onCharacters(new String(ch, start, length));
        }

        public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {
            wandelstimme.onEndElement(qName);
        }
    }

    public static byte[] convertBytes(byte[] data, int bytesRead) {
        // Sized to the whole array, but only the first `bytesRead` bytes are copied in.
        ByteBuffer buf  = ByteBuffer.allocateDirect(data.length);
        ((Buffer) buf).clear();
        buf.put(data,0,bytesRead);
        if(filter != null) {
            ByteBuffer ob = filter.convert(buf, 3, 3);
            // A zero limit means the filter produced no output for this chunk. The caller then
            // gets an empty array.
            if(ob.limit() != 0) {
                return buf2arr(ob);
            } else {
                Log.d("getZero" ,"0");
                return new byte[]{};
            }
        }
        else
            return data;
    }

    /**
     * Fetches output still held by the filter once input has ended. With no filter it returns an
     * empty array.
     */
    public static byte[] getTail() {
        if(filter == null)
            return new byte[]{};
        ByteBuffer ob = filter.getTail(3);
        if(ob.limit() != 0) {
            return buf2arr(ob);
        } else {
            Log.d("getZero", "0 tail");
            return new byte[]{};
        }
    }

    /**
     * Copies bytes 0 through limit minus 1 with absolute `get`, so the buffer's position neither
     * matters nor moves. A limit of 512 gives a 512-byte array.
     */
    private static byte[] buf2arr(ByteBuffer ob) {
        int nSize = ob.limit();
        byte[] arr = new byte[nSize];
        for (int i = 0; i < nSize; ++i)
            arr[i] = ob.get(i);
        return arr;
    }
}
