/*
 * Reads a menu XML file with a pull parser and turns each menu element into a VehicleGroup. Each
 * caption is resolved through the string table map given to the constructor. Groups get sequential
 * names and are returned in document order. parseFileWithType does the same and also copies the
 * type attribute.
 */
package com.jallalor.mds.sdk.menu;

import com.jallalor.mds.sdk.xml.model.StrTable;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MenuParser {
    private Map<String, StrTable> strTableMap;
    public MenuParser(Map<String, StrTable> strTableMap){
        this.strTableMap = strTableMap;
    }
    /**
     * Returns null if parsing fails before the document-start event, for example when the file
     * cannot be opened. A later failure returns the groups completed so far.
     */
    public List<VehicleGroup> parseFile(String xmlPath) {
        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;
        List<VehicleGroup> vehicleGroupList = null;
        VehicleGroup vehicleGroup = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            FileInputStream is = new FileInputStream(new File(xmlPath));
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            // Counts menu start tags, so the first group is named "0", the second "1", and so on.
            int groupId = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String pullParserName = parser.getName();
                switch (eventType) {
                    // The list exists only from this event on, and the end-tag branch depends on
                    // it being created here.
                    case XmlPullParser.START_DOCUMENT:
                        vehicleGroupList = new ArrayList<VehicleGroup>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("menu".equals(pullParserName)) {
                            vehicleGroup = new VehicleGroup();
                            vehicleGroup.setName(String.valueOf(groupId));
                            // The translated caption and its table entry are both looked up with
                            // the raw caption attribute.
                            vehicleGroup.setCaption(
                                    StrTableUtils.translate(strTableMap, parser.getAttributeValue(null, "caption")));
                            vehicleGroup.setCaptionStr(
                                    StrTableUtils.getTable(strTableMap, parser.getAttributeValue(null, "caption")));
                            vehicleGroup.setIcon(parser.getAttributeValue(null, "icon"));
                            vehicleGroup.setPath(parser.getAttributeValue(null, "path"));
                            groupId = groupId + 1;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A group is added only at its end tag, so if the file breaks off
                        // mid-element and raises an exception, the open group is left out.
                        if ("menu".equals(pullParserName)) {
                            vehicleGroupList.add(vehicleGroup);
                            vehicleGroup = null;
                        }
                        break;
                }

                // getName returns null for text and document events, and the equals checks above
                // accept that.
                eventType = parser.next();
            }

        } catch (NumberFormatException|XmlPullParserException|IOException e) {
            e.printStackTrace();
        }

        return vehicleGroupList;
    }

    /**
     * Same walk as parseFile, plus the type attribute; opening by path string behaves like
     * wrapping the path in a File.
     */
    public List<VehicleGroup> parseFileWithType(String xmlPath) {
        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;
        List<VehicleGroup> vehicleGroupList = null;
        VehicleGroup vehicleGroup = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            FileInputStream is = new FileInputStream(xmlPath);
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            int groupId = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String pullParserName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        vehicleGroupList = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("menu".equals(pullParserName)) {
                            vehicleGroup = new VehicleGroup();
                            vehicleGroup.setName(String.valueOf(groupId));
                            vehicleGroup.setCaption(
                                    StrTableUtils.translate(strTableMap, parser.getAttributeValue(null, "caption")));
                            vehicleGroup.setCaptionStr(
                                    StrTableUtils.getTable(strTableMap, parser.getAttributeValue(null, "caption")));
                            vehicleGroup.setIcon(parser.getAttributeValue(null, "icon"));
                            vehicleGroup.setPath(parser.getAttributeValue(null, "path"));
                            // Null when the element has no type attribute.
                            vehicleGroup.setType(parser.getAttributeValue(null, "type"));
                            groupId = groupId + 1;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("menu".equals(pullParserName)) {
                            vehicleGroupList.add(vehicleGroup);
                            vehicleGroup = null;
                        }
                        break;
                }

                eventType = parser.next();
            }

        } catch (NumberFormatException |XmlPullParserException|IOException e) {
            e.printStackTrace();
        }

        return vehicleGroupList;
    }
}
