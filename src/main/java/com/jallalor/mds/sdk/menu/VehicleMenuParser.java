/*
 * Parses vehicle menu XML into VehicleMenu objects with an XmlPullParser, translating caption and
 * active_note keys through the shared strTables map. parseMenuList and parseMenuMap load a menu
 * file, decrypting it first when asked, and then hand the parser to the recursive parseChildMenus
 * to build each menu's subtree. parseCaption and parseMenu read XML already held in a string and
 * do not build children. While it walks the tree, parseChildMenus also records translated captions
 * by vw_key in captionMap, which parseMenuList clears at the start of each call.
 */
package com.jallalor.mds.sdk.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.FileReader;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.xml.model.StrTable;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.filters.StringInputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 菜单解析类
 */

public class VehicleMenuParser {
	private final String tag = VehicleMenuParser.class.getSimpleName();
	/**
	 * Lookup tables that StrTableUtils uses to turn caption and active_note keys into tables or
	 * text.
	 */
	private Map<String, StrTable> strTables;
	/**
	 * Optional parent for the top-level menus built by parseMenuList; it is set only by the
	 * three-argument constructor.
	 */
	private VehicleMenu parentMenu;
	/**
	 * Maps each nested menu's vw_key to its translated caption. A repeated vw_key overwrites the
	 * earlier entry, and a missing vw_key is stored under a null key.
	 */
	private Map<String, String> captionMap = new HashMap<String, String>();

	public VehicleMenuParser(Context context, Map<String, StrTable> strTables, VehicleMenu parentMenu) {
		super();
		this.strTables = strTables;
		this.parentMenu = parentMenu;
	}

	public VehicleMenuParser(Context context, Map<String, StrTable> strTables) {
		super();
		this.strTables = strTables;
	}

	/**
	 * @param menuContent
	 *            菜单XML内容
	 * @return 最后一个menu节点的caption
	 */

	public String parseCaption(String menuContent) {
		// Stays "" when no menu tag is found. It becomes null if the last menu tag has no caption
		// attribute.
		String caption = "";
		XmlPullParser parser;
		InputStream in = null;
		try {
		  parser = XmlPullParserFactory.newInstance().newPullParser();
		  in = new ByteArrayInputStream(menuContent.getBytes());
		  parser.setInput(in, "UTF-8");
		  int eventType = parser.getEventType();

		  while (eventType != XmlPullParser.END_DOCUMENT) {
		   try {
		   String nodeName = parser.getName();
		   switch (eventType) {
		   case XmlPullParser.START_TAG:
		    // Each menu start tag overwrites caption, so the caption of the last menu in document
		    // order is the one returned.
		    if ("menu".equals(nodeName)) {
		     caption = parser.getAttributeValue(null, "caption");
		    }
		    break;
		   }
		   // nextTag skips whitespace-only text but throws XmlPullParserException on any other
		   // content, which ends the whole parse in the outer catch.
		   eventType = parser.nextTag();
		   } catch (NumberFormatException e) {
		    e.printStackTrace();
		    break;
		   } catch (IOException e) {
		    e.printStackTrace();
		    break;
		   }
		  }
		 } catch (XmlPullParserException e1) {
		  e1.printStackTrace();
		 } finally {
		  if (in != null) {
		   try {
			   in.close();
		  } catch (IOException e) {
		   e.printStackTrace();
		  }
		  }
		 }

		return caption;
	}

	/**
	 * Called with the parser already moved past the parent's start tag. It collects sibling menu
	 * elements until the parent's end tag and recurses into each one. Example: for <menu A><menu
	 * B/></menu>, the call for A sees B's start tag, creates B and recurses. The call for B sees
	 * B's end tag with childs 0 and returns. The call for A then adds B, sees A's end tag and sets
	 * A's children to [B].
	 */
	protected void parseChildMenus(VehicleMenu parentMenu, XmlPullParser parser) {
		try {
			int childs = 0;
			List<VehicleMenu> childMenus = new ArrayList<VehicleMenu>();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					String name = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("menu".equals(name)) {
							VehicleMenu menu = new VehicleMenu();
							menu.setParent(parentMenu);
							menu.setMunuId(parser.getAttributeValue(null, "id"));
							// The caption is translated here for captionMap, while the menu itself
							// stores the matching string table.
							String curent_caption = StrTableUtils.translate(strTables, parser.getAttributeValue(null,"caption"));
							menu.setCaptionStrTable(StrTableUtils.getTable(strTables, parser.getAttributeValue(null,"caption")));
							menu.setFlag(parser.getAttributeValue(null, "flag"));
							menu.setPath(parser.getAttributeValue(null, "path"));
							menu.setIcon(parser.getAttributeValue(null, "icon"));
							menu.setScanVin(parser.getAttributeValue("", "scan_vin"));
							String vwKey = parser.getAttributeValue(null, "vw_key");
							menu.setVw_key(vwKey);
							menu.setClearAllDtc(parser.getAttributeValue(null,"clear_all_dtc"));
							menu.setDisplay(parser.getAttributeValue(null, "display"));
							menu.setMenuCode(parser.getAttributeValue(null, "menu_code"));
							menu.setGroupNum(parser.getAttributeValue(null, "group_num"));
							menu.setReadVinPath(parser.getAttributeValue(null,"read_vin_path"));
							menu.setPermission(parser.getAttributeValue(null, "permission"));
							menu.setActiveNote(StrTableUtils.translate(strTables, parser.getAttributeValue(null, "active_note")));
							// The parser must move off this start tag before recursing, or the
							// recursive call would treat the same tag as a new child.
							parser.nextTag();
							captionMap.put(vwKey, curent_caption);
							parseChildMenus(menu, parser);
							childMenus.add(menu);
							childs++;
						}
						break;
					case XmlPullParser.END_TAG:
						if ("menu".equals(name)) {
							// A leaf menu returns while still on its own end tag, and setChilds is
							// never called for it. The caller's nextTag then moves past that end
							// tag.
							if (childs <= 0) {
								return;
							}
							// Under the XmlPullParser contract, getAttributeCount returns -1 on an
							// END_TAG, so this branch runs whenever at least one child was
							// collected.
							if (parser.getAttributeCount() <= 0) {
								parentMenu.setChilds(childMenus);
								return;
							}
						}
						break;
					}
					eventType = parser.nextTag();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Every menu start tag writes into the same VehicleMenu object. In nested XML, the innermost
	 * or last menu's attributes win, and an attribute missing on a later tag resets that field to
	 * null.
	 */
	public VehicleMenu parseMenu(String menuContent) {
		XmlPullParser parser;
		VehicleMenu menu = new VehicleMenu();
		InputStream in = null;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			in = new ByteArrayInputStream(menuContent.getBytes());
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					String nodeName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("menu".equals(nodeName)) {
							menu.setCaptionStrTable(StrTableUtils.getTable(strTables,parser.getAttributeValue(null, "caption")));
							menu.setFlag(parser.getAttributeValue(null, "flag"));
							menu.setPath(parser.getAttributeValue(null, "path"));
							menu.setIcon(parser.getAttributeValue(null, "icon"));
							menu.setVw_key(parser.getAttributeValue(null,"vw_key"));
							menu.setDisplay(parser.getAttributeValue(null,"display"));
							menu.setGroupNum(parser.getAttributeValue(null,"group_num"));

							menu.setActiveNote(StrTableUtils.translate(strTables,parser.getAttributeValue(null, "active_note")));
							menu.setPermission(parser.getAttributeValue(null,"permission"));
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.nextTag();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return menu;
	}

	/**
	 * Returns null for an empty path, an empty list when the file is missing or decryption yields
	 * nothing, and otherwise one VehicleMenu per menu element that is not consumed as a child by
	 * parseChildMenus. Parse errors are logged, and whatever menus were built before the error are
	 * returned.
	 */
	public List<VehicleMenu> parseMenuList(String menuPath,String menuFileName, boolean isEncrypt) {
		if (TextUtils.isEmpty(menuPath)) {
			return null;
		}
		// Cleared on every call, so it only holds captions from the file parsed most recently.
		captionMap = new HashMap<String, String>();
		List<VehicleMenu> menuList = new ArrayList<VehicleMenu>();
		InputStream inputStream = null;
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// The name check receives path and file name joined without a separator, while the
			// plain-file branch below joins them with File.separator.
			if (isEncrypt && AesUtil.isNotUnrpName(menuPath + menuFileName)) {
				// 加密菜单：读取文件内容后解密
				String menuContent = null;
				byte[] menuBytes = FileReader.readBytes(menuPath, menuFileName);
				if (menuBytes != null && !menuBytes.equals("")) {
					try {
						// Any decryption failure leaves menuContent null, which leads to an empty
						// list rather than an exception.
						menuContent = AesUtil.decrypt(menuBytes, AppConfig.aesKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (menuContent != null) {
					inputStream = new StringInputStream(menuContent);
				} else {
					inputStream = null;
				}
			} else {
				File file = new File(menuPath + File.separator + menuFileName);
				if (file.exists()) {
					inputStream = new FileInputStream(file);
				} else {
					inputStream = null;
				}
			}
			if (inputStream == null) {
				return menuList;
			}
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					String nodeName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("menu".equals(nodeName)) {
							VehicleMenu menu = new VehicleMenu();
							if (parentMenu != null) {
								menu.setParent(parentMenu);
							}
							// Top-level menus read their id from the attribute "ID", while nested
							// menus in parseChildMenus read it from "id".
							menu.setMunuId(parser.getAttributeValue(null, "ID"));
							menu.setCaptionStrTable(StrTableUtils.getTable(
									strTables,
									parser.getAttributeValue(null, "caption")));
							menu.setFlag(parser.getAttributeValue(null, "flag"));
							menu.setPath(parser.getAttributeValue(null, "path"));
							menu.setIcon(parser.getAttributeValue(null, "icon"));
							menu.setScanVin(parser.getAttributeValue("", "scan_vin"));
							menu.setVw_key(parser.getAttributeValue(null,"vw_key"));
							menu.setClearAllDtc(parser.getAttributeValue(null,"clear_all_dtc"));
							menu.setDisplay(parser.getAttributeValue(null,"display"));
							menu.setMenuCode(parser.getAttributeValue(null,"menu_code"));
							menu.setActiveNote(StrTableUtils.translate(strTables, parser.getAttributeValue(null, "active_note")));
							menu.setVersion(parser.getAttributeValue(null,"version"));
							menu.setGroupNum(parser.getAttributeValue(null,"group_num"));
							menu.setReadVinPath(parser.getAttributeValue(null,"read_vin_path"));
							menu.setPermission(parser.getAttributeValue(null,"permission"));
							// Moves past this start tag so parseChildMenus starts at the first
							// child or at this menu's own end tag.
							parser.nextTag();
							parseChildMenus(menu, parser);
							menuList.add(menu);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.nextTag();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException | FileNotFoundException e1) {
			Log.i(tag, "parseMenuList: " + e1.getMessage());
			e1.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return menuList;
	}

	/**
	 * Works like parseMenuList, but returns a map keyed by the raw, untranslated caption
	 * attribute. Menus with the same caption overwrite each other, a menu with no caption is
	 * stored under a null key, and no parent is set on the top-level menus.
	 */
	public Map<String, VehicleMenu> parseMenuMap(String menuPath,String menuFileName, boolean isEncrypt) {
		if (menuPath == "" || menuPath.length() <= 0) {
			return null;
		}
		Map<String, VehicleMenu> menuMap = new HashMap<String, VehicleMenu>();
		InputStream inputStream = null;
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			if (isEncrypt && AesUtil.isNotUnrpName(menuPath + menuFileName)) {
				// 加密菜单：读取文件内容后解密
				String menuContent = null;
				byte[] menuBytes = FileReader.readBytes(menuPath, menuFileName);
				if (menuBytes != null && !menuBytes.equals("")) {
					try {
						menuContent = AesUtil.decrypt(menuBytes, AppConfig.aesKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				inputStream = null;
				if (menuContent != null) {
					inputStream = new StringInputStream(menuContent);
				}
			} else {

				// A missing file throws FileNotFoundException here, which the catch below turns
				// into an empty map being returned.
				inputStream = new FileInputStream(menuPath + File.separator
						+ menuFileName);
			}
			if (inputStream == null) {
				return menuMap;
			}
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					String nodeName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("menu".equals(nodeName)) {
							VehicleMenu menu = new VehicleMenu();
							menu.setCaptionStrTable(StrTableUtils.getTable(
									strTables,
									parser.getAttributeValue(null, "caption")));
							menu.setFlag(parser.getAttributeValue(null, "flag"));
							menu.setPath(parser.getAttributeValue(null, "path"));
							menu.setIcon(parser.getAttributeValue(null, "icon"));
							menu.setVw_key(parser.getAttributeValue(null,
									"vw_key"));
							menu.setDisplay(parser.getAttributeValue(null,
									"display"));
							menu.setGroupNum(parser.getAttributeValue(null,
									"group_num"));

							menu.setActiveNote(StrTableUtils.translate(
									strTables,
									parser.getAttributeValue(null,
											"active_note")));
							menu.setPermission(parser.getAttributeValue(null,
									"permission"));
							// The caption is read before nextTag, because attributes are only
							// available while the parser is on the start tag.
							String caption = parser.getAttributeValue(null, "caption");
							parser.nextTag();
							parseChildMenus(menu, parser);
							menuMap.put(
									caption,
									menu);
						}
						break;
					}
					eventType = parser.nextTag();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Holds the top-level menus parsed before any error, each with its subtree from
		// parseChildMenus.
		return menuMap;
	}
}
