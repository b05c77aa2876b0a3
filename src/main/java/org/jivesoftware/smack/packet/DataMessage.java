/*
 * Headline message that carries an ordered list of key/value pairs and writes them as one data
 * element in its extension XML. Entries are added with addAppData and read back through the
 * iterator or the size. getExtensionsXML escapes each key and value for use in attributes. The
 * copying constructor builds a message from any Message but does not carry app data over.
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Iterator;

public class DataMessage extends Message
{
    /**
     * Keeps insertion order and allows duplicate keys; serialization writes the entries in this
     * order.
     */
    private ArrayList<AppData> mAppDataList;

    public DataMessage()
    {
        super();
        setType(Type.headline);
        mAppDataList = new ArrayList<DataMessage.AppData>();
    }

    /**
     * Calls this() first, so the copy is always a headline whatever the source type was. Optional
     * fields are copied only when non-null, and the source's extensions are added in order.
     */
    public DataMessage(Message m)
    {
        this();
        this.setPacketID(m.getPacketID());
        this.setTo(m.getTo());
        this.setFrom(m.getFrom());
        if (m.getLanguage() != null)
        {
            this.setLanguage(m.getLanguage());
        }
        if (m.getSubject() != null)
        {
            this.setSubject(m.getSubject());
        }
        if (m.getBody() != null)
        {
            this.setBody(m.getBody());
        }
        if (m.getThread() != null)
        {
            this.setThread(m.getThread());
        }
        if (m.getError() != null)
        {
            this.setError(m.getError());
        }

        if (m.getExtensions() != null && m.getExtensions().size() > 0)
        {
            for (PacketExtension extension : m.getExtensions())
            {
                this.addExtension(extension);
            }
        }
    }
    
    public void addAppData(AppData appData){
        mAppDataList.add(appData);
    }

    /**
     * Iterates the live list, so adding entries during iteration makes the iterator fail on its
     * next use.
     */
    public final Iterator<AppData> getAppDataIterator()
    {
        return mAppDataList.iterator();
    }

    public int getAppDataSize()
    {
        return mAppDataList.size();
    }

    @Override
    public String getExtensionsXML()
    {
        // Writes every entry in insertion order inside one data element. For example, key a&b with
        // value 1 gives <app-data key="a&amp;b" value="1" />.
        final StringBuilder buf = new StringBuilder();

        buf.append("<").append("data").append(" xmlns=\"").append("dj:mobile:data")
           .append("\">");

        for (int i = 0, len = getAppDataSize(); i < len; ++i)
        {
            final AppData appData = mAppDataList.get(i);
            // A null key or value stays null, and StringBuilder writes it as the text null.
            final String key = escapeAttribute(appData.getKey());
            final String value = escapeAttribute(appData.getValue());

            buf.append("<app-data").append(" key=\"").append(key).append("\"").append(" value=\"")
               .append(value).append("\" />");
        }
        buf.append("</").append("data").append(">");
        return buf.toString();
    }

    /**
     * Escapes the characters that are not allowed inside an XML attribute value.
     */
    private static String escapeAttribute(String text)
    {
        if (text == null)
        {
            return null;
        }
        final StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            final char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }

    /**
     * Returns the complete XML of the message, so logs show every app-data entry.
     */
    public String toLogString()
    {
        return toXML();
    }

    /**
     * Plain pair whose key and value cannot change after construction.
     */
    public static class AppData
    {
        private String key;

        private String value;

        public AppData(String key, String value)
        {
            super();
            this.key = key;
            this.value = value;
        }

        public String getKey()
        {
            return key;
        }

        public String getValue()
        {
            return value;
        }
    }

}
