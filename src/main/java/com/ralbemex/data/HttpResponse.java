/*
 * Wraps a raw response body that callers read either as bytes or as XML. getCode and getMessage
 * each parse the body again to read one attribute of the root element, so each call costs a fresh
 * parse.
 */
package com.ralbemex.data;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 服务器的一次应答：XML 文本，或验证码图片的字节
 */
public class HttpResponse {

    private final byte[] body;

    public HttpResponse(byte[] body) {
        this.body = body;
    }

    public byte[] getBytes() {
        return body;
    }

    /**
     * A fresh parser over the whole body, at START_DOCUMENT.
     */
    public XmlPullParser getParser() throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Decodes the body as UTF-8.
        parser.setInput(new ByteArrayInputStream(body), "UTF-8");
        return parser;
    }

    public String getCode() {
        return getRootAttribute("code");
    }

    public String getMessage() {
        return getRootAttribute("message");
    }

    /**
     * Returns null when the body cannot be parsed or the root element lacks the attribute; nextTag
     * moves from the document start to the root start tag.
     */
    private String getRootAttribute(String name) {
        try {
            XmlPullParser parser = getParser();
            parser.nextTag();
            return parser.getAttributeValue(null, name);
        } catch (XmlPullParserException | IOException e) {
            return null;
        }
    }
}
