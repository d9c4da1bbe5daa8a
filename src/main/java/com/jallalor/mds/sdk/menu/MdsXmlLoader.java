/*
 * Builds the diagnostic menu model from vehicle XML files, turning menus, function step lists,
 * command tables, DTC libraries, data-stream and ECU-information groups, config and switch tables,
 * maintenance periods and scan settings into model objects. loadMain reads Main.xml, decrypting it
 * in release mode, and either reloads the string tables or hands each include to loadMenuFile.
 * loadMenuFile sends each top-level section to a pull-parser method and stores the result through
 * FunctionList's static setters. On a normal finish each sub-parser starts at the parser's current
 * event and stops on the END_TAG that closes its element, so the caller's next() or nextTag()
 * steps past it. When DatabaseManager reports an open database, freeze-frame and ECU-information
 * groups come from database records instead of XML, and the main data-stream library, indexed
 * call_protocol steps and indexed show_list rows are not parsed from XML.
 */
package com.jallalor.mds.sdk.menu;

import android.text.TextUtils;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.FileReader;
import com.jallalor.mds.sdk.database.DatabaseManager;
import com.jallalor.mds.sdk.database.DtcDatabase;
import com.jallalor.mds.sdk.store.entity.EcuGroupRecord;
import com.jallalor.mds.sdk.store.entity.EcuInfoRecord;
import com.jallalor.mds.sdk.store.entity.FreezeFrameDataStreamRecord;
import com.jallalor.mds.sdk.store.entity.FreezeGroupRecord;
import com.jallalor.mds.sdk.store.entity.MainPathRecord;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.function.ctrl.BarCodeCtrl;
import com.jallalor.mds.sdk.function.ctrl.DataStreamCallback;
import com.jallalor.mds.sdk.function.ctrl.ButtonCtrl;
import com.jallalor.mds.sdk.function.ctrl.ColumnInfo;
import com.jallalor.mds.sdk.function.ctrl.ComboBoxCtrl;
import com.jallalor.mds.sdk.function.ctrl.DataStreamCtrl;
import com.jallalor.mds.sdk.function.ctrl.ImageCtrl;
import com.jallalor.mds.sdk.function.ctrl.LabelCtrl;
import com.jallalor.mds.sdk.function.ctrl.RowInfo;
import com.jallalor.mds.sdk.function.ctrl.DateCtrl;
import com.jallalor.mds.sdk.function.ctrl.PictureCtrl;
import com.jallalor.mds.sdk.function.ctrl.UnitChangeCtrl;
import com.jallalor.mds.sdk.function.ctrl.TextCtrl;
import com.jallalor.mds.sdk.function.ctrl.UnitChangeInfo;
import com.jallalor.mds.sdk.function.ctrl.ListViewCtrl;
import com.jallalor.mds.sdk.step.action.BaseStep;
import com.jallalor.mds.sdk.flow.step.BeginReadDsStep;
import com.jallalor.mds.sdk.flow.step.CallFunctionStep;
import com.jallalor.mds.sdk.flow.step.CallProtocolStep;
import com.jallalor.mds.sdk.flow.step.CallThirdSoFunctionStep;
import com.jallalor.mds.sdk.flow.step.CallZnaJniApiStep;
import com.jallalor.mds.sdk.step.action.ChannelChangeStep;
import com.jallalor.mds.sdk.step.action.CloseStep;
import com.jallalor.mds.sdk.step.action.ImmoSecretStep;
import com.jallalor.mds.sdk.flow.step.JudgeTipJumpStep;
import com.jallalor.mds.sdk.flow.step.ReadCacheValueStep;
import com.jallalor.mds.sdk.flow.step.ReturnStep;
import com.jallalor.mds.sdk.step.action.SecurityAccessStep;
import com.jallalor.mds.sdk.flow.step.SetControlStateStep;
import com.jallalor.mds.sdk.step.action.ShowDialogStep;
import com.jallalor.mds.sdk.flow.step.ShowListStep;
import com.jallalor.mds.sdk.flow.step.ShowStep;
import com.jallalor.mds.sdk.step.action.ShowTipStep;
import com.jallalor.mds.sdk.step.action.Step;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.flow.step.UpdateUiStep;
import com.jallalor.mds.sdk.flow.step.VoiceStep;
import com.jallalor.mds.sdk.model.MaintencePeriod;
import com.jallalor.mds.sdk.model.MaintencePeriodGroup;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.xml.model.ClearDtcFunctionBean;
import com.jallalor.mds.sdk.xml.model.ComboBoxItem;
import com.jallalor.mds.sdk.xml.model.Command;
import com.jallalor.mds.sdk.xml.model.ConfigResourceStruct;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.DataStreamParam;
import com.jallalor.mds.sdk.xml.model.EcuInfo;
import com.jallalor.mds.sdk.xml.model.EcuInformationGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.MDSMenu;
import com.jallalor.mds.sdk.xml.model.Main;
import com.jallalor.mds.sdk.xml.model.MainScanMenu;
import com.jallalor.mds.sdk.xml.model.ParamInfo;
import com.jallalor.mds.sdk.xml.model.ReadDtcFunctionBean;
import com.jallalor.mds.sdk.xml.model.ReadFunctionDataLib;
import com.jallalor.mds.sdk.xml.model.ReadVehicleDataInfoItem;
import com.jallalor.mds.sdk.xml.model.ScanDataStreamLib;
import com.jallalor.mds.sdk.xml.model.SpeedMonitor;
import com.jallalor.mds.sdk.xml.model.SpeedMonitorId;
import com.jallalor.mds.sdk.xml.model.StrTable;
import com.jallalor.mds.sdk.xml.model.SwitchFormula;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.tools.ant.filters.StringInputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps no parse state between calls except stringTables. Every parse method holds its progress in
 * local variables, and the XmlPullParser position is the only thing passed between a caller and a
 * sub-parser. Each sub-parser expects the parser on a set event when called and leaves it on a set
 * END_TAG when it returns. Changing how far one sub-parser advances therefore shifts every caller
 * that uses it.
 */
public class MdsXmlLoader {

	/**
	 * String tables read by every StrTableUtils.translate call in this class. It starts as the map
	 * given to the constructor. loadMain clears it and points it at freshly loaded tables when an
	 * include names StrTable.txt. It is null when the protected no-arg constructor is used.
	 * Captions are translated while parsing, so the tables active at that moment decide the stored
	 * text.
	 */
	protected Map<String, StrTable> stringTables;
	
	/**
	 * Stores the caller's map by reference, not a copy. A later StrTable.txt include in loadMain
	 * clears this same map before the field is pointed at the newly loaded tables.
	 */
	public MdsXmlLoader(Map<String, StrTable> stringTables) {
	  this.stringTables = stringTables;
	}

	/**
	 * Reads every command element until the END_TAG named exitTag and numbers them "0", "1" and so
	 * on in document order. The map is keyed by ID, and arrayCommandID receives each ID in the
	 * same order, so position i in the list matches strIndex i. A repeated ID replaces the earlier
	 * Command in the map, keeping its first position, but is still appended to the list. Example:
	 * IDs A, B, A give the map {A: index "2", B: index "1"} and the list [A, B, A].
	 */
	private Map<String, Command> parseCommands(XmlPullParser xmlReader, String exitTag, List<String> arrayCommandID) {
		int event;
		boolean done = false;
		String tagName;

		int nIndex = 0;

		Map<String, Command> mapCommand = new LinkedHashMap<String, Command>();

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("command".equals(tagName)) {

							Command objCommand = new Command();

							objCommand.setStrIndex(String.format("%d", nIndex));

							objCommand.setStrID(xmlReader.getAttributeValue(
									null, "ID"));
							objCommand.setStrBufferOffset(xmlReader
									.getAttributeValue(null, "buffer_offset"));
							objCommand.setStrReserved(xmlReader
									.getAttributeValue(null, "reserved"));
							objCommand.setStrLength(xmlReader
									.getAttributeValue(null, "length"));
							// nextText consumes the command's text and leaves the parser on the
							// command's END_TAG. The next() at the bottom of the loop then moves
							// past it.
							objCommand.setStrCommand(xmlReader.nextText());

							mapCommand.put(objCommand.getStrID(), objCommand);

							arrayCommandID.add(objCommand.getStrID());

							nIndex++;
						}

						break;

					case XmlPullParser.END_TAG:
						// Stops on the section's own END_TAG without advancing, so the caller's
						// next() steps past the section.
						if (exitTag.equals(tagName))
							done = true;
						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					// A failure inside the loop ends the walk early and returns the commands read
					// so far. A damaged section therefore yields a partial table instead of an
					// exception reaching loadMenuFile.
					return mapCommand;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return mapCommand;
				}

			}

		} catch (XmlPullParserException xppe) {
			// Malformed markup is only printed, and the partial map is returned below. The other
			// parse methods in this class handle their failures the same way.
			xppe.printStackTrace();
		}

		return mapCommand;
	}

	/**
	 * Collects config structures. Each subTag element starts a new ConfigResourceStruct with its
	 * ID and template_number. Every other start tag before that subTag closes adds its element
	 * text to the struct's config list, in order. The caller must already be past the exitTag
	 * start tag, because any start tag other than subTag is read as a config entry of the current
	 * struct. A struct is stored only when its subTag END_TAG arrives, and a duplicate ID keeps
	 * the last struct.
	 */
	private Map<String, ConfigResourceStruct> parseConfigResources(
			XmlPullParser xmlReader, String exitTag, String subTag) {
		int event;
		boolean done = false;
		String tagName;

		ConfigResourceStruct objStruct = null;

		Map<String, ConfigResourceStruct> mapStructConfig = new LinkedHashMap<String, ConfigResourceStruct>();

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if (subTag.equals(tagName)) {
							objStruct = new ConfigResourceStruct();

							objStruct.setStrID(xmlReader.getAttributeValue(
									null, "ID"));
							objStruct
									.setStrTemplateNumber(xmlReader
											.getAttributeValue(null,
													"template_number"));
						} else {
							// nextText consumes the child's text and END_TAG together, so each
							// child element adds exactly one config entry.
							objStruct.AddConfig(xmlReader.nextText());
						}

						break;

					case XmlPullParser.END_TAG:
						if (exitTag.equals(tagName))
							done = true;
						else if (subTag.equals(tagName)) {
							// The struct is stored on close rather than on open so that all of its
							// entries are collected first. objStruct is then cleared so the next
							// subTag starts fresh.
							mapStructConfig.put(objStruct.getStrID(),
									objStruct);
							objStruct = null;
						}
						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return mapStructConfig;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return mapStructConfig;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return mapStructConfig;
	}

	/**
	 * Builds value lookup tables. Each subTag element gets an ID, its case children map their
	 * value attribute to their text, and a default child supplies the fallback text. The tags case
	 * and default match ignoring letter case, while subTag and exitTag must match exactly.
	 * Example: <switch ID="s"><case value="1">On</case><default>Off</default></switch> yields
	 * formula s with {1: On} and default Off.
	 */
	private Map<String, SwitchFormula> parseSwitchFormulas(
			XmlPullParser xmlReader, String exitTag, String subTag) {
		int event;
		boolean done = false;
		String tagName;

		SwitchFormula objStruct = null;
		Map<String, String> mapKeyToValue = null;

		Map<String, SwitchFormula> mapSwitchFormulasConfig = new LinkedHashMap<String, SwitchFormula>();

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if (subTag.equals(tagName)) {
							objStruct = new SwitchFormula();
							mapKeyToValue = new HashMap<String, String>();

							objStruct.setStrID(xmlReader.getAttributeValue(null,
									"ID"));
						} else if ("case".equalsIgnoreCase(tagName)) {
							// Case entries go into a HashMap, so a repeated value keeps the later
							// text and the order of the cases is not kept.
							mapKeyToValue.put(
									xmlReader.getAttributeValue(null, "value"),
									xmlReader.nextText());
						} else if ("default".equalsIgnoreCase(tagName)) {
							objStruct.setStrDefaultValue(xmlReader.nextText());
						}
						break;

					case XmlPullParser.END_TAG:
						if (exitTag.equals(tagName))
							done = true;
						else if (subTag.equals(tagName)) {
							// The case map is attached only when the switch closes, after all its
							// cases have been added. Both locals are then reset for the next
							// switch.
							objStruct.setMapKeyToValue(mapKeyToValue);

							mapSwitchFormulasConfig.put(objStruct.getStrID(),
									objStruct);

							objStruct = null;
							mapKeyToValue = null;
						}

						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return mapSwitchFormulasConfig;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return mapSwitchFormulasConfig;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return mapSwitchFormulasConfig;
	}

	/**
	 * Converts one database ECU-info record into the same EcuInfo shape that the XML path builds.
	 * Only the caption is translated. The command ID is turned into a command index through
	 * FunctionList at the moment of conversion. Unlike buildDataStream, the ID is kept as stored,
	 * without padding.
	 */
	private EcuInfo buildEcuInfo(EcuInfoRecord info) {
		EcuInfo objEcuInfo = new EcuInfo();
		DataStreamParam objDataStreamParam = new DataStreamParam();

		objEcuInfo.setGroupId(info.getGroupId());
		objEcuInfo.setnID(info.getId());
		objEcuInfo.setStrCaption(StrTableUtils.translate(stringTables, info.getCaption()));
		objEcuInfo.setShowNum(info.getShowNum());

		objDataStreamParam.setStrCaculateType(info.getCaculateType());
		objDataStreamParam.setStrCommand(FunctionList
				.GetCommandIndexById(info.getCommandId()));

		objDataStreamParam.setStrFormat(info.getFormat());
		objDataStreamParam.setStrFormula(info.getFormula());
		objDataStreamParam.setStrValidByteNumber(info
				.getValidByteNumber());
		objDataStreamParam.setStrValidByteOffset(info
				.getValidByteOffset());

		objEcuInfo.setObjEcuInfoParam(objDataStreamParam);
		return objEcuInfo;
	}

	/**
	 * Pads every ID shorter than four characters to four digits. Examples: "7" becomes "0007",
	 * "123" becomes "0123" and "-5" becomes "-005", while "12345" and null entries pass through
	 * unchanged. A short non-numeric ID, including an empty one, makes Integer.valueOf throw
	 * NumberFormatException, which propagates to the caller's loop. A null array gives an empty
	 * list.
	 */
	private List<String> normalizeIds(String[] rawIds) {
		List<String> ids = new ArrayList<String>();
		if (rawIds == null) {
			return ids;
		}
		for (String id : rawIds) {
			String value = id;
			if (id != null && id.length() < 4) {
				value = String.format(Locale.ENGLISH, "%04d", Integer.valueOf(id.toUpperCase()));
			}
			ids.add(value);
		}
		return ids;
	}

	/**
	 * Maps one freeze-frame database record to a DataStream, padding a short ID to four digits as
	 * the XML parsers do; "42" becomes "0042". Only the caption is translated. Unit, limits and
	 * the remaining fields are copied as stored, and the command ID becomes a command index
	 * through FunctionList.
	 */
	private DataStream buildDataStream(FreezeFrameDataStreamRecord stream) {
		DataStream objDataStream = new DataStream();
		DataStreamParam objDataStreamParam = new DataStreamParam();

		String ID = stream.getId();
		if (ID.length() < 4) {
			ID = String.format(Locale.ENGLISH, "%04d", Integer.valueOf(ID));
		}

		objDataStream.setID(ID);
		objDataStream.setCaption(StrTableUtils.translate(stringTables, stream.getCaption()));
		objDataStream.setUnit(stream.getUnit());
		objDataStream.setMaxValue(stream.getMax());
		objDataStream.setMinValue(stream.getMin());
		objDataStream.setUsUnit(stream.getUsUnit());
		objDataStream.setShowNum(stream.getShowNum());
		objDataStream.setSaveCsv(stream.getSaveCsv());

		objDataStreamParam.setStrCaculateType(stream.getCaculateType());
		objDataStreamParam.setStrCommand(FunctionList.GetCommandIndexById(stream.getCommandId()));

		objDataStreamParam.setStrFormat(stream.getFormat());
		objDataStreamParam.setStrFormula(stream.getFormula());
		objDataStreamParam.setStrValidByteNumber(stream.getValidByteNumber());
		objDataStreamParam.setStrValidByteOffset(stream.getValidByteOffset());

		objDataStream.setObjDataStreamParam(objDataStreamParam);

		return objDataStream;
	}

	/** 加载ECU信息组 */
	private Map<String, EcuInformationGroup> loadEcuInformationGroups() {
		Map<String, EcuInformationGroup> mapRet = new LinkedHashMap<String, EcuInformationGroup>();

		// Only the first main-path record is used. Its ECU index selects both the group roots and
		// their children.
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		List<MainPathRecord> pathInfos = databaseManager.listMainPaths();
		if (null != pathInfos && pathInfos.size() > 0) {
			List<EcuGroupRecord> listRootEcuInfoRecord = databaseManager
					.listEcuInfos(pathInfos.get(0).getEcuIndex());

			if (null != listRootEcuInfoRecord
					&& listRootEcuInfoRecord.size() > 0) {
				List<String> groupIds = new ArrayList<String>();
				for (EcuGroupRecord root : listRootEcuInfoRecord) {
					groupIds.add(root.getGroupId());
				}
				// All children of every group are fetched in one query. The loop below then splits
				// them by group ID, instead of running one query per group.
				List<EcuInfoRecord> childEcuInfos = databaseManager
						.listEcuMaps(groupIds, pathInfos.get(0).getEcuIndex());

				for (EcuGroupRecord root : listRootEcuInfoRecord) {

					EcuInformationGroup objEcuInformationGroup = new EcuInformationGroup();
					objEcuInformationGroup.setID(root.getGroupId());
					objEcuInformationGroup.setCaption(StrTableUtils.translate(stringTables, root.getCaption()));

					// A group is added only when the child query returned some rows. If it
					// returned none, the result is empty even though root groups exist. A group
					// whose ID matches no child is still added, with an empty child map.
					if (null != childEcuInfos && childEcuInfos.size() > 0) {

						Map<String, EcuInfo> mapEcuInfoChild = new LinkedHashMap<String, EcuInfo>();

						for (EcuInfoRecord info : childEcuInfos) {
							if (root.getGroupId().equals(info.getGroupId())) {
								EcuInfo objEcuInfo = buildEcuInfo(info);
								// Children are keyed by ID, so a repeated ID within one group
								// keeps the last record.
								mapEcuInfoChild.put(objEcuInfo.getnID(),
										objEcuInfo);
							}
						}
						objEcuInformationGroup.setMapEcuInfo(mapEcuInfoChild);
						mapRet.put(root.getGroupId(), objEcuInformationGroup);
					}
				}
			}
		}
		return mapRet;
	}

	/** 加载数据流组 */
	private Map<String, DataStreamGroup> loadDataStreamGroups() {
		Map<String, DataStreamGroup> mapRet = new LinkedHashMap<String, DataStreamGroup>();

		DatabaseManager databaseManager = DatabaseManager.getInstance();
		// Works like loadEcuInformationGroups but for freeze-frame data streams: the roots and
		// children come from the first main path's freeze index. The same rule applies, so groups
		// are added only when the combined child query returned rows.
		List<MainPathRecord> pathInfos = databaseManager.listMainPaths();
		if (null != pathInfos && pathInfos.size() > 0) {
			List<FreezeGroupRecord> listRootFreezeInfoRecord = databaseManager
					.listFreezeInfos(pathInfos.get(0).getFreezeIndex());

			if (null != listRootFreezeInfoRecord
					&& listRootFreezeInfoRecord.size() > 0) {
				List<String> groupIds = new ArrayList<String>();
				for (FreezeGroupRecord root : listRootFreezeInfoRecord) {
					groupIds.add(root.getGroupId());
				}
				List<FreezeFrameDataStreamRecord> childFreezeInfos = databaseManager
						.listFreezeItems(groupIds, pathInfos.get(0)
								.getFreezeIndex());

				for (FreezeGroupRecord root : listRootFreezeInfoRecord) {

					DataStreamGroup objDataStreamGroup = new DataStreamGroup();
					objDataStreamGroup.setStrID(root.getGroupId());
					objDataStreamGroup.setStrCaption(StrTableUtils.translate(stringTables, root.getCaption()));

					if (null != childFreezeInfos && childFreezeInfos.size() > 0) {

						Map<String, DataStream> mapDataStreamChild = new LinkedHashMap<String, DataStream>();

						for (FreezeFrameDataStreamRecord info : childFreezeInfos) {
							if (root.getGroupId().equals(info.getGroupId())) {
								DataStream objDataStream = buildDataStream(info);
								mapDataStreamChild.put(objDataStream.getID(),
										objDataStream);
							}
						}
						objDataStreamGroup.setMapDataStream(mapDataStreamChild);
						mapRet.put(root.getGroupId(), objDataStreamGroup);
					}
				}
			}
		}
		return mapRet;
	}

	/** 解析清除DTC菜单 */
	private List<ClearDtcFunctionBean> parseClearDtcMenus(XmlPullParser xmlReader) {
		int event;
		boolean done = false;
		String tagName;

		// Walks from the current event to the END_TAG of clear_dtc_menus. The section start tag
		// itself matches nothing, so the caller need not advance first. A clear_dtc_menu without a
		// function attribute is dropped, and the other entries keep document order with their ID
		// as written and their caption translated.
		List<ClearDtcFunctionBean> list = new ArrayList<ClearDtcFunctionBean>();

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("clear_dtc_menu".equals(tagName)) {
							String id = xmlReader.getAttributeValue(null, "ID");
							String captionId = xmlReader.getAttributeValue(null, "caption");
							String function= xmlReader.getAttributeValue(null, "function");
							String caption = StrTableUtils.translate(stringTables, captionId);
							if (function != null) {
								ClearDtcFunctionBean structClearDtcMenu = new ClearDtcFunctionBean();
								structClearDtcMenu.setId(id);
								structClearDtcMenu.setCaption(caption);
								structClearDtcMenu.setFunction(function);
								list.add(structClearDtcMenu);
							}
						}

						break;

					case XmlPullParser.END_TAG:
						if ("clear_dtc_menus".equals(tagName))
							done = true;
						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return list;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return list;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return list;
	}

	/** 解析数据流的参数. */
	private DataStreamParam parseDataStreamParam(XmlPullParser xmlReader,
												 String exitTag) {
		int event;
		boolean done = false;
		String tagName;

		// Fills one DataStreamParam from the child elements up to exitTag. caculate contributes
		// only its type attribute; the other children contribute their text. command_id text is
		// converted to a command index straight away, so the result depends on the command data
		// FunctionList holds at parse time. Unknown children are skipped, and a repeated child
		// overwrites the earlier value.
		DataStreamParam objParam = new DataStreamParam();

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("command_id".equals(tagName)) {

							objParam.setStrCommand(FunctionList
									.GetCommandIndexById(xmlReader.nextText()));

						} else if ("valid_byte_offset".equals(tagName)) {

							objParam.setStrValidByteOffset(xmlReader.nextText());

						} else if ("valid_byte_number".equals(tagName)) {

							objParam.setStrValidByteNumber(xmlReader.nextText());

						} else if ("caculate".equals(tagName)) {

							// Only the attribute is read here, so any text inside caculate is
							// reached later as a TEXT event and ignored by the switch.
							objParam.setStrCaculateType(xmlReader
									.getAttributeValue(null, "type"));

						} else if ("formula".equals(tagName)) {

							objParam.setStrFormula(xmlReader.nextText());

						} else if ("format".equals(tagName)) {

							objParam.setStrFormat(xmlReader.nextText());

						}

						break;

					case XmlPullParser.END_TAG:

						if (exitTag.equals(tagName))
							done = true;

						break;

					default:
						break;
					}

					// next() is used instead of nextTag(), so text inside elements that are not
					// read, such as caculate, is stepped over rather than raising the
					// XmlPullParserException that nextTag() would.
					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return objParam;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return objParam;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return objParam;
	}

	/** 解析读取车辆数据流的项 */
	private List<ReadVehicleDataInfoItem> parseReadVehicleDataItems(XmlPullParser parser,
																	boolean parseId, String endTag) {
		int event;
		boolean done = false;
		String tagName;
		// Expands each item element into one ReadVehicleDataInfoItem per comma-separated ID, all
		// sharing the item's name and level. With parseId, IDs under four characters are
		// zero-padded: text "1,23,4567" gives 0001, 0023 and 4567. The parts are not trimmed, so "
		// 23" fails Integer.valueOf, and the NumberFormatException ends the walk with the items
		// collected so far. Without parseId the parts are kept exactly as written.
		List<ReadVehicleDataInfoItem> itemList = new ArrayList<ReadVehicleDataInfoItem>();
		try {

			event = parser.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {

				try {

					tagName = parser.getName();

					switch (event) {

						case XmlPullParser.START_TAG:

							if ("item".equals(tagName)) {

								String name = parser.getAttributeValue(null, "name");
								String level = parser.getAttributeValue(null, "level");
								String itemIdList = parser.nextText();
								// Empty or missing item text produces no entries for that element.
								if (!TextUtils.isEmpty(itemIdList)) {
									String[] ids = itemIdList.split(",");
									if (ids.length > 0) {
										String id;
										for (String temp : ids) {
											if (temp != null && temp.length() < 4 && parseId) {
												id = String.format(Locale.ENGLISH, "%04d",
														Integer.valueOf(temp));
											} else {
												id = temp;
											}
											ReadVehicleDataInfoItem infoItem = new ReadVehicleDataInfoItem();
											infoItem.setName(name);
											infoItem.setLevel(level);
											infoItem.setItemId(id);
											itemList.add(infoItem);
										}
									}
								}

							}

							break;

						case XmlPullParser.END_TAG:

							// TextUtils.equals accepts a null endTag or tag name without throwing.
							if (TextUtils.equals(endTag, tagName))
								done = true;

							break;

						default:
							break;
					}

					if (!done)
						event = parser.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return itemList;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return itemList;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}
		return itemList;
	}

	/** 解析读故障码菜单 */
	private List<ReadDtcFunctionBean> parseReadDtcMenus(XmlPullParser xmlReader) {
		int event;
		boolean done = false;
		String tagName;

		// Reads read_dtc_menu entries inside read_dtc_menus. It follows parseClearDtcMenus:
		// entries without a function attribute are dropped, document order is kept, and the
		// section start tag needs no prior advance.
		List<ReadDtcFunctionBean> list = new ArrayList<ReadDtcFunctionBean>();

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("read_dtc_menu".equals(tagName)) {
							String id = xmlReader.getAttributeValue(null, "ID");
							String captionId = xmlReader.getAttributeValue(null, "caption");
							String function = xmlReader.getAttributeValue(null, "function");
							String caption = StrTableUtils.translate(stringTables, captionId);
							if (function != null) {
								ReadDtcFunctionBean structReadDtcMenu = new ReadDtcFunctionBean();
								structReadDtcMenu.setId(id);
								structReadDtcMenu.setCaption(caption);
								structReadDtcMenu.setFunction(function);
								list.add(structReadDtcMenu);
							}
						}

						break;

					case XmlPullParser.END_TAG:
						if ("read_dtc_menus".equals(tagName))
							done = true;
						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return list;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return list;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return list;
	}

	/**
	 * Parses scan_data_stream_lib into one ScanDataStreamLib per scan_group. Each lib is added to
	 * the list as soon as its group opens, so later children fill the same object.
	 * scan_data_stream and secure_scan_data_stream give comma lists normalized by normalizeIds.
	 * read_info_data_stream is handed to parseReadVehicleDataItems with padding on. Children seen
	 * before any scan_group are ignored, and a second list of the same kind within one group
	 * replaces the first.
	 */
	private List<ScanDataStreamLib> parseScanDataStreamLibs(XmlPullParser xmlReader) {
		int event;
		boolean done = false;
		String tagName;

		ScanDataStreamLib objLib = null;

		List<ScanDataStreamLib> listScanDataStreamLib = new ArrayList<ScanDataStreamLib>();

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("scan_group".equals(tagName)) {
							objLib = new ScanDataStreamLib();
							objLib.setGroupId(
									xmlReader.getAttributeValue(null, "ID"));
							listScanDataStreamLib.add(objLib);
						} else if ("scan_data_stream".equals(tagName)) {
							if (objLib != null) {
								String dataStreamStrs = xmlReader.nextText();
								// split drops trailing empty strings, so "1,2," gives two IDs. A
								// leading or doubled comma gives an empty part, which normalizeIds
								// cannot parse.
								String[] strings = dataStreamStrs.split(",");
								objLib.setScanDataIdList(normalizeIds(strings));
							}
						} else if ("secure_scan_data_stream".equals(tagName)) { // 增加加密数据流
							if (objLib != null) {
								String secureDataStreamStrs = xmlReader.nextText();
								String[] strings = secureDataStreamStrs.split(",");
								objLib.setSecureScanDataIdList(normalizeIds(strings));
							}
						} else if ("read_info_data_stream".equals(tagName)) {
							if (objLib != null) {
								// The sub-parser starts on this start tag and stops on its
								// matching END_TAG, so this loop continues right after the
								// element.
								List<ReadVehicleDataInfoItem> itemList = parseReadVehicleDataItems(xmlReader, true, tagName);
								objLib.setReadVehicleInfoItemList(itemList);
							}
						}

						break;

					case XmlPullParser.END_TAG:
						if ("scan_data_stream_lib".equals(tagName))
							done = true;
						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return listScanDataStreamLib;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return listScanDataStreamLib;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return listScanDataStreamLib;
	}

	/**
	 * Reads scan_ecu_info_lib, creating one ReadFunctionDataLib per group tag. Its data_items are
	 * read without ID padding, so "7" stays "7". The walk ends at the scan_ecu_info_lib END_TAG,
	 * and data_items outside a group are ignored.
	 */
	private List<ReadFunctionDataLib> parseReadFunctionDataLibs(XmlPullParser xmlReader) {
		int event;
		boolean done = false;
		String tagName;

		ReadFunctionDataLib objLib = null;

		List<ReadFunctionDataLib> listScanDataStreamLib = new ArrayList<ReadFunctionDataLib>();

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("group".equals(tagName)) {
							objLib = new ReadFunctionDataLib();
							objLib.setGroupId(
									xmlReader.getAttributeValue(null, "ID"));
							listScanDataStreamLib.add(objLib);
						} else if ("data_items".equals(tagName)) {
							if (objLib != null) {
								List<ReadVehicleDataInfoItem> itemList =
										parseReadVehicleDataItems(xmlReader, false, tagName);
								objLib.setReadVehicleInfoItemList(itemList);
							}
						}

						break;

					case XmlPullParser.END_TAG:
						if ("scan_ecu_info_lib".equals(tagName))
							done = true;
						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return listScanDataStreamLib;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return listScanDataStreamLib;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return listScanDataStreamLib;
	}

	/**
	 * Builds MainScanMenu entries from scan_menu tags up to the scan_menus END_TAG and skips any
	 * entry without a function attribute. Both the raw caption ID and its translation are stored,
	 * together with menu_id, hjg_flag and SID as written.
	 */
	private List<MainScanMenu> parseScanMenus(XmlPullParser parser) {
		int event;
		boolean done = false;
		String tagName;

		List<MainScanMenu> mainScanMenuList = new ArrayList<>();
		try {
			event = parser.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {
					tagName = parser.getName();
					switch (event) {
						case XmlPullParser.START_TAG:
							if ("scan_menu".equals(tagName)) {
								String id = parser.getAttributeValue(null, "ID");
								String function = parser.getAttributeValue(null, "function");
								String captionId = parser.getAttributeValue(null, "caption");
								String hjg_flag = parser.getAttributeValue(null, "hjg_flag");
								String menu_id = parser.getAttributeValue(null, "menu_id");
								String sid = parser.getAttributeValue(null, "SID");
								String caption = StrTableUtils.translate(stringTables, captionId);
								if (function != null) {
									MainScanMenu structMainScanMenu = new MainScanMenu();
									structMainScanMenu.setId(id);
									structMainScanMenu.setCaption(caption);
									structMainScanMenu.setCaptionId(captionId);
									structMainScanMenu.setMenuId(menu_id);
									structMainScanMenu.setFunction(function);
									structMainScanMenu.setHjgFlag(hjg_flag);
									structMainScanMenu.setSid(sid);
									mainScanMenuList.add(structMainScanMenu);
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if ("scan_menus".equals(tagName)) {
								done = true;
							}
							break;
						default:
							break;
					}
					if (!done) {
						event = parser.next();
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return mainScanMenuList;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return mainScanMenuList;
				}

			}
		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return mainScanMenuList;
	}


	/**
	 * Reads SPEED_MONITOR entries until SPEED_MONITORS closes. An entry is kept only when it has
	 * both ds_group_id and ds_id. A short ds_id gets the same four-digit padding as data-stream
	 * IDs, so "5" becomes "0005", and a short non-numeric one ends the walk through
	 * NumberFormatException.
	 */
	private List<SpeedMonitorId> parseSpeedMonitorIds(XmlPullParser xmlReader) {
		int event;
		boolean done = false;
		String tagName;

		SpeedMonitorId speedMonitorId;

		List<SpeedMonitorId> lst = new ArrayList<SpeedMonitorId>();

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

						case XmlPullParser.START_TAG:

							if ("SPEED_MONITOR".equals(tagName)) {
								String dsGroupId = xmlReader.getAttributeValue(null, "ds_group_id");
								String dsId = xmlReader.getAttributeValue(null, "ds_id");
								if (dsGroupId != null && dsId != null) {
									if (dsId.length() < 4) {
										dsId = String.format(Locale.ENGLISH, "%04d", Integer.valueOf(dsId));
									}
									speedMonitorId = new SpeedMonitorId();
									speedMonitorId.setDsGroupId(dsGroupId);
									speedMonitorId.setDsId(dsId);
									lst.add(speedMonitorId);
								}
							}

							break;

						case XmlPullParser.END_TAG:
							if ("SPEED_MONITORS".equals(tagName))
								done = true;
							break;

						default:
							break;
					}

					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return lst;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return lst;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return lst;
	}

	/** 解析数据组 */
	private DataStreamGroup parseDataStreamGroup(XmlPullParser xmlReader,
												 String exitTag) {
		// Parses one group subtree recursively. It must be called with the parser on the group's
		// own start tag: the first group tag seen becomes this group, and any later group start
		// tag is a child handled by a recursive call. Each recursive call returns on its child's
		// END_TAG, so the first group END_TAG seen here belongs to this group.
		int event;
		boolean done = false;
		String tagName;

		DataStreamGroup objGroupChild = null;

		DataStreamGroup objDataStreamGroup = null;
		Map<String, DataStreamGroup> mapSubChildGroup = null;
		Map<String, DataStream> mapDataStreamChild = null;

		// Separates the first group tag, which is this group, from later group tags, which are
		// nested children.
		boolean newGroupHasBorn = false;

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("group".equals(tagName) && !newGroupHasBorn) {
							objDataStreamGroup = new DataStreamGroup();

							mapSubChildGroup = new LinkedHashMap<String, DataStreamGroup>();
							mapDataStreamChild = new LinkedHashMap<String, DataStream>();

							objDataStreamGroup.setStrID(xmlReader
									.getAttributeValue(null, "ID"));
							objDataStreamGroup.setStrCaption(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "caption")));
							objDataStreamGroup.setVisible(xmlReader.getAttributeValue(null,"visible"));
							newGroupHasBorn = true;
						} else if ("data_stream".equals(tagName)) {
							DataStream objDataStream = new DataStream();

							String strID = xmlReader.getAttributeValue(null,
									"ID");
							// A data_stream without an ID only leaves the switch, and nothing is
							// stored for it.
							if (null == strID)
								break;
							else {

								// Padding here adds zeros as text, so "7" becomes "0007" and a
								// non-numeric "A1" becomes "00A1". parseDataStreamGroups pads
								// through Integer.valueOf instead, which rejects "A1".
								if (strID.length() == 1) {
									strID = "000" + strID;
								} else if (strID.length() == 2) {
									strID = "00" + strID;
								} else if (strID.length() == 3) {
									strID = "0" + strID;
								}

								objDataStream.setID(strID);

								objDataStream.setCaption(StrTableUtils.translate(stringTables, xmlReader
										.getAttributeValue(null, "caption")));
								objDataStream.setUnit(StrTableUtils.translate(stringTables, xmlReader
										.getAttributeValue(null, "unit")));
								objDataStream.setMinValue(StrTableUtils.translate(stringTables, xmlReader
										.getAttributeValue(null, "min")));
								objDataStream.setMaxValue(StrTableUtils.translate(stringTables, xmlReader
										.getAttributeValue(null, "max")));
								objDataStream.setShowNum(StrTableUtils.translate(stringTables, xmlReader
										.getAttributeValue(null, "show_num")));
								objDataStream.setUsUnit(xmlReader.getAttributeValue(null, "us_unit"));
								objDataStream.setSaveCsv(xmlReader.getAttributeValue(null, "save_csv"));
								// Steps off the data_stream start tag, so parseDataStreamParam
								// begins inside the element and returns on its END_TAG.
								xmlReader.next();

								objDataStream
										.setObjDataStreamParam(parseDataStreamParam(
												xmlReader, "data_stream"));

								mapDataStreamChild.put(objDataStream.getID(),
										objDataStream);
							}

						} else if ("group".equals(tagName) && newGroupHasBorn) {
							// The recursive call is made on the child's start tag without
							// advancing, because the callee has to see that tag in order to create
							// the child group.
							objGroupChild = parseDataStreamGroup(xmlReader,
									"group");
							// A child group is dropped only when visible equals "false" in any
							// letter case. A missing attribute keeps the group.
							if(objGroupChild.getVisible() == null || !objGroupChild.getVisible().equalsIgnoreCase("false")){
								mapSubChildGroup.put(objGroupChild.getStrID(),
										objGroupChild);
							}
						}

						break;

					case XmlPullParser.END_TAG:
						if (exitTag.equals(tagName)) {
							// Maps are attached only when they are not empty, so a group with no
							// streams or no sub-groups keeps whatever DataStreamGroup holds by
							// default for them.
							if (0 != mapDataStreamChild.size())
								objDataStreamGroup
										.setMapDataStream(mapDataStreamChild);
							if (0 != mapSubChildGroup.size())
								objDataStreamGroup
										.setMapSubDataStreamGroup(mapSubChildGroup);
							done = true;
						}

						break;

					default:
						break;
					}

					// nextTag skips whitespace-only text. Any other text between tags raises
					// XmlPullParserException, which ends the walk and returns the group built so
					// far.
					if (!done)
						event = xmlReader.nextTag();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return objDataStreamGroup;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return objDataStreamGroup;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return objDataStreamGroup;
	}

	/** 解析ECU信息组 */
	public EcuInformationGroup parseEcuInformationGroup(XmlPullParser xmlReader,
														String exitTag) {
		// Uses the same recursion as parseDataStreamGroup, but for ECU information, and is
		// likewise called on the group's own start tag. Unlike the data-stream version, child
		// groups are kept without a visibility check, ECU IDs are stored unpadded, and the loop
		// advances with next() rather than nextTag().
		int event;
		boolean done = false;
		String tagName;

		EcuInformationGroup objGroupChild = null;

		EcuInformationGroup objEcuInformationGroup = null;

		Map<String, EcuInformationGroup> mapSubChildGroup = null;
		Map<String, EcuInfo> mapEcuInfoChild = null;

		boolean newGroupHasBorn = false;

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("group".equals(tagName) && !newGroupHasBorn) {
							objEcuInformationGroup = new EcuInformationGroup();

							mapSubChildGroup = new LinkedHashMap<String, EcuInformationGroup>();
							mapEcuInfoChild = new LinkedHashMap<String, EcuInfo>();

							objEcuInformationGroup.setID(xmlReader
									.getAttributeValue(null, "ID"));
							objEcuInformationGroup.setCaption(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "caption")));

							newGroupHasBorn = true;

						} else if ("ECU_information".equals(tagName)) {
							EcuInfo objEcuInfo = new EcuInfo();

							String strID = xmlReader.getAttributeValue(null, "ID");
							if (null == strID) {
								break;
							} else {

								objEcuInfo.setnID(strID);
								objEcuInfo.setStrCaption(StrTableUtils.translate(stringTables, xmlReader.getAttributeValue(null, "caption")));
								objEcuInfo.setShowNum(StrTableUtils.translate(stringTables, xmlReader.getAttributeValue(null, "show_num")));

								// nextTag moves to the first child element, so
								// parseDataStreamParam starts on a start tag and reads until this
								// ECU_information closes.
								xmlReader.nextTag();

								objEcuInfo.setObjEcuInfoParam(parseDataStreamParam(xmlReader, "ECU_information"));

								mapEcuInfoChild.put(strID, objEcuInfo);
							}

						} else if ("group".equals(tagName) && newGroupHasBorn) {
							objGroupChild = parseEcuInformationGroup(xmlReader, "group");

							// Children are keyed by their ID, so a repeated child group ID
							// replaces the earlier child in the map.
							mapSubChildGroup.put(objGroupChild.getID(), objGroupChild);
						}

						break;

					case XmlPullParser.END_TAG:
						if (exitTag.equals(tagName)) {
							if (0 != mapEcuInfoChild.size())
								objEcuInformationGroup.setMapEcuInfo(mapEcuInfoChild);
							if(0 != mapSubChildGroup.size())
								objEcuInformationGroup.setMapSubEcuInformationGroup(mapSubChildGroup);
							done = true;
						}
						break;

					default:
						break;
					}
					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return objEcuInformationGroup;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return objEcuInformationGroup;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return objEcuInformationGroup;
	}

	/** 解析数据流的单位切换. */
	protected UnitChangeInfo parseUnitChanges(XmlPullParser xmlReader,
											  String exitTag) {
		int event;
		boolean done = false;
		String tagName;

		// Collects the default and the changed unit, each with a translated caption, from
		// show_unit_default and show_unit_changed until exitTag closes. It is called on the
		// show_unit_change start tag itself, which matches neither branch. A missing tag leaves
		// that pair unset, and a repeated one overwrites the earlier values.
		UnitChangeInfo objUC = new UnitChangeInfo();

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("show_unit_default".equals(tagName)) {
							objUC.setUnit_default(xmlReader.getAttributeValue(
									null, "unit_default"));

							objUC.setCaption_default(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "caption_default")));
						}

						if ("show_unit_changed".equals(tagName)) {
							objUC.setUnit_changed(xmlReader.getAttributeValue(
									null, "unit_changed"));

							objUC.setCaption_changed(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "caption_changed")));
						}

						break;

					case XmlPullParser.END_TAG:

						if (exitTag.equals(tagName))
							done = true;

						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.nextTag();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return objUC;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return objUC;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return objUC;
	}

	/**
	 * Rewrites, in place, every parameter with type code 8 in each type-1 step, replacing its
	 * value with FunctionList.GetCommandIndexById of that value. The lookup uses the command data
	 * FunctionList holds when this runs, so the commands section must already be loaded for the
	 * lookup to find a command. A null parameter list is skipped.
	 */
	protected void resolveCommandIds(StepSequence objStepsSequence) {
		// The index is reset to -1 before the nextStep loop, so the walk begins before the first
		// step.
		objStepsSequence.setIndex(-1);
		Step objStep;
		while (null != (objStep = objStepsSequence.nextStep())) {
			BaseStep objBaseStep = (BaseStep) objStep;
			// In parseFunction only call_protocol tags create steps with type 1, so the cast
			// matches every sequence built there.
			if (1 == objBaseStep.getType()) {
				List<ParamInfo> objParamInfoSet = ((CallProtocolStep) objBaseStep).getParams();

				if (null == objParamInfoSet)
					continue;

				for (int i = 0; i < objParamInfoSet.size(); i++) {
					if (8 == objParamInfoSet.get(i).getType()) {
						objParamInfoSet.get(i).setValue(
								FunctionList.GetCommandIndexById(objParamInfoSet
										.get(i).getValue()));
					}
				}
			}
		}
	}

	public Map<String, Dtc> parseDtcLib(XmlPullParser xmlReader, String exitTag) {
		int event;
		boolean done = false;
		String tagName;

		// DTCs are stored in document order. A repeated DTC ID replaces the earlier entry but
		// keeps its first position.
		Map<String, Dtc> mapDtc = new LinkedHashMap<String, Dtc>();
		Dtc strDTC = null;

		List<DtcLibInfo> privateLibs = new ArrayList<>();
		List<DtcLibInfo> publicLibs = new ArrayList<>();
		List<DtcLibInfo> annotationLibs = new ArrayList<>();
		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("DTC".equals(tagName)) {
							strDTC = new Dtc();
							// 获取动态库ID
							strDTC.setId(xmlReader.getAttributeValue(null, "ID"));

							// 获取动态库故障码
							strDTC.setFaultCode(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "caption")));

							// 获取动态库描述文件
							strDTC.setStrLinkFile(xmlReader
									.getAttributeValue(null, "link_file"));

						} else if ("private_lib".equals(tagName)) {
							DtcLibInfo info = new DtcLibInfo();
							info.setName(xmlReader
									.getAttributeValue(null, "name"));
							info.setPath(xmlReader
									.getAttributeValue(null, "path"));
							privateLibs.add(info);
						} else if ("public_lib".equals(tagName)) {
							DtcLibInfo info = new DtcLibInfo();
							info.setName(xmlReader
									.getAttributeValue(null, "name"));
							info.setPath(xmlReader
									.getAttributeValue(null, "path"));
							publicLibs.add(info);
						} else if ("annotation_lib".equals(tagName)) {
							DtcLibInfo info = new DtcLibInfo();
							info.setName(xmlReader
									.getAttributeValue(null, "name"));
							info.setPath(xmlReader
									.getAttributeValue(null, "path"));
							annotationLibs.add(info);
						}
						break;

					case XmlPullParser.TEXT:
						String txt = xmlReader.getText();
						if (txt != null) {

							// Text containing a newline or a tab is ignored. This filters the
							// indentation between tags, but it also drops a description that spans
							// lines or contains a tab. Other text, such as a one-line "Sensor low"
							// inside a DTC, becomes the current Dtc's translated description.
							if ((txt.indexOf('\n') >= 0)
									|| (txt.indexOf('\t') >= 0)) {

							} else {
								strDTC.setDescription(StrTableUtils.translate(stringTables, txt != null ? txt : ""));
							}

						}
						break;

					case XmlPullParser.END_TAG:
						if (exitTag.equals(tagName)) {
							done = true;
						} else if ("DTC".equals(tagName)) {
							// The Dtc is stored on close, so the description read between its tags
							// is included.
							mapDtc.put(strDTC.getId(), strDTC);
							strDTC = null;
						}

						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					// These catches break instead of returning, so the library lists still reach
					// DtcDatabase below.
					break;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					break;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}
		// Runs after a normal finish and after each caught failure alike. DtcDatabase receives
		// whatever library lists were collected, which may be empty.
		DtcDatabase.getInstance().setLibs(
				privateLibs, publicLibs, annotationLibs);
		return mapDtc;
	}

	/**
	 * Parses the top-level groups of a data-stream library until exitTag closes. Each top-level
	 * group is built here directly, while nested groups go through parseDataStreamGroup. On the
	 * top-level group's END_TAG the group is stored unless visible is "false", and then the
	 * per-group state is reset for the next sibling.
	 */
	public Map<String, DataStreamGroup> parseDataStreamGroups(
			XmlPullParser xmlReader, String exitTag) {
		int event;
		boolean done = false;
		String tagName;

		DataStreamGroup objGroupChild = null;

		DataStreamGroup objDataStreamGroup = null;
		Map<String, DataStreamGroup> mapDataStreamGroup = new LinkedHashMap<String, DataStreamGroup>();
		Map<String, DataStreamGroup> mapSubChildGroup = null;
		Map<String, DataStream> mapDataStreamChild = null;

		boolean newGroupHasBorn = false;

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("group".equals(tagName) && !newGroupHasBorn) {
							objDataStreamGroup = new DataStreamGroup();

							mapSubChildGroup = new LinkedHashMap<String, DataStreamGroup>();
							mapDataStreamChild = new LinkedHashMap<String, DataStream>();

							objDataStreamGroup.setStrID(xmlReader
									.getAttributeValue(null, "ID"));
							objDataStreamGroup.setStrCaption(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "caption")));
							objDataStreamGroup.setVisible(xmlReader.getAttributeValue(null,"visible"));
							newGroupHasBorn = true;
						} else if ("data_stream".equals(tagName)) {
							DataStream objDataStream = new DataStream();

							String strID = xmlReader.getAttributeValue(null,
									"ID");
							if (null == strID)
								break;

							// Padding goes through Integer.valueOf, so "42" becomes "0042". A
							// short non-numeric ID throws NumberFormatException, which ends the
							// walk with the groups completed so far.
							if (strID.length() < 4) {
								strID = String.format(Locale.ENGLISH, "%04d", Integer.valueOf(strID));
							}

							objDataStream.setID(strID);

							objDataStream.setCaption(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "caption")));
							objDataStream.setUnit(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "unit")));
							objDataStream.setMinValue(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "min")));
							objDataStream.setMaxValue(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "max")));
							objDataStream.setShowNum(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "show_num")));
							objDataStream.setUsUnit(xmlReader.getAttributeValue(null, "us_unit"));
							objDataStream.setSaveCsv(xmlReader.getAttributeValue(null, "save_csv"));
							xmlReader.next();

							objDataStream
									.setObjDataStreamParam(parseDataStreamParam(
											xmlReader, "data_stream"));

							mapDataStreamChild.put(objDataStream.getID(),
									objDataStream);

						} else if ("group".equals(tagName) && newGroupHasBorn) {
							objGroupChild = parseDataStreamGroup(xmlReader,
									"group");

							if(objGroupChild.getVisible() == null || !objGroupChild.getVisible().equalsIgnoreCase("false")){
								mapSubChildGroup.put(objGroupChild.getStrID(),
										objGroupChild);
							}
						}

						break;

					case XmlPullParser.END_TAG:

						if (exitTag.equals(tagName)) {
							done = true;
						} else if ("group".equals(tagName)) {
							if (0 != mapDataStreamChild.size())
								objDataStreamGroup
										.setMapDataStream(mapDataStreamChild);
							if (0 != mapSubChildGroup.size())
								objDataStreamGroup
										.setMapSubDataStreamGroup(mapSubChildGroup);

							// The same visibility rule as for children applies: only
							// visible="false", in any letter case, keeps a top-level group out of
							// the result.
							if(objDataStreamGroup.getVisible() == null || !objDataStreamGroup.getVisible().equalsIgnoreCase("false"))
								mapDataStreamGroup.put(objDataStreamGroup.getStrID(),objDataStreamGroup);

							// Reset so that the next group start tag is again treated as a new
							// top-level group rather than as a child.
							objDataStreamGroup = null;
							mapSubChildGroup = null;
							mapDataStreamChild = null;
							newGroupHasBorn = false;
						}

						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.nextTag();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return mapDataStreamGroup;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return mapDataStreamGroup;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return mapDataStreamGroup;
	}

	/**
	 * Top-level counterpart of parseEcuInformationGroup. Each group is stored on its END_TAG
	 * without a visibility check, nested groups are parsed recursively, and ECU IDs stay as
	 * written. The loop uses next(), so text between elements is tolerated.
	 */
	public Map<String, EcuInformationGroup> parseEcuInformationGroups(
			XmlPullParser xmlReader, String exitTag) {
		int event;
		boolean done = false;
		String tagName;

		EcuInformationGroup objGroupChild = null;

		EcuInformationGroup objEcuInformationGroup = null;
		Map<String, EcuInformationGroup> mapEcuInformationGroup = new LinkedHashMap<String, EcuInformationGroup>();

		Map<String, EcuInformationGroup> mapSubChildGroup = null;
		Map<String, EcuInfo> mapEcuInfoChild = null;

		boolean newGroupHasBorn = false;

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("group".equals(tagName) && !newGroupHasBorn) {
							objEcuInformationGroup = new EcuInformationGroup();

							mapSubChildGroup = new LinkedHashMap<String, EcuInformationGroup>();
							mapEcuInfoChild = new LinkedHashMap<String, EcuInfo>();

							objEcuInformationGroup.setID(xmlReader
									.getAttributeValue(null, "ID"));
							objEcuInformationGroup.setCaption(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "caption")));

							newGroupHasBorn = true;
						} else if ("ECU_information".equals(tagName)) {
							EcuInfo objEcuInfo = new EcuInfo();

							String strID = xmlReader.getAttributeValue(null, "ID");
							if (null == strID) {
								break;
							} else {

								objEcuInfo.setnID(strID);

								objEcuInfo.setStrCaption(StrTableUtils.translate(stringTables, xmlReader
										.getAttributeValue(null, "caption")));
								objEcuInfo.setShowNum(StrTableUtils.translate(stringTables, xmlReader
										.getAttributeValue(null, "show_num")));

								xmlReader.nextTag();

								objEcuInfo
										.setObjEcuInfoParam(parseDataStreamParam(
												xmlReader, "ECU_information"));

								mapEcuInfoChild.put(strID, objEcuInfo);
							}

						} else if ("group".equals(tagName) && newGroupHasBorn) {
							objGroupChild = parseEcuInformationGroup(xmlReader,
									"group");

							mapSubChildGroup.put(objGroupChild.getID(),
									objGroupChild);
						}

						break;

					case XmlPullParser.END_TAG:

						if (exitTag.equals(tagName)) {
							done = true;
						} else if ("group".equals(tagName)) {
							if (0 != mapSubChildGroup.size())
								objEcuInformationGroup
										.setMapSubEcuInformationGroup(mapSubChildGroup);
							if (0 != mapEcuInfoChild.size())
								objEcuInformationGroup
										.setMapEcuInfo(mapEcuInfoChild);

							// A repeated top-level group ID replaces the earlier group and keeps
							// its original position in the LinkedHashMap.
							mapEcuInformationGroup.put(
									objEcuInformationGroup.getID(),
									objEcuInformationGroup);
							
							objEcuInformationGroup = null;
							mapSubChildGroup = null;
							mapEcuInfoChild = null;
							newGroupHasBorn = false;
						}

						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return mapEcuInformationGroup;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return mapEcuInformationGroup;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return mapEcuInformationGroup;
	}

	/**
	 * Loads one included menu file and stores each recognized top-level section in FunctionList. A
	 * missing file is skipped without any message. Most handlers move into the section with
	 * nextTag() and call a sub-parser that stops on the section's END_TAG; the next() at the
	 * bottom of the loop then steps past it. A NumberFormatException or IOException stops the rest
	 * of the file, and sections already stored are kept.
	 */
	protected void loadMenuFile(String fileName) {
		File objMenuFile = new File(fileName);
		if (!objMenuFile.exists())
			return;

		// Menus and functions are put straight into the maps FunctionList returns, so a repeated
		// ID replaces the earlier entry in those maps.
		Map<String, MDSMenu> mapMenu = FunctionList.getMapMenu();
		Map<String, StepSequence> mapFunction = FunctionList.getMapFunction();

		XmlPullParserFactory factory = null;
		XmlPullParser objXmlPullParser = null;
		InputStream fileStream = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			objXmlPullParser = factory.newPullParser();

			// In release mode, a file accepted by AesUtil.isNotUnrpName is read whole and
			// decrypted with AesUtil.decryptAes and AppConfig.aesIv. Any other file, and every
			// file in debug mode, is parsed directly from disk as UTF-8.
			if (DebugModeChecker.getInstance().isReleaseMode()) {
				if (AesUtil.isNotUnrpName(fileName)) {
					byte[] src = FileReader.readBytes(fileName, "");
					String ssn = "";
					if (src != null && !src.equals("")) {
						try {
							// A decryption failure is only printed, and ssn keeps its initial
							// value.
							ssn = AesUtil.decryptAes(src, AppConfig.aesIv);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					fileStream = ssn != null ? new StringInputStream(ssn) : null;
				} else {
					fileStream = new FileInputStream(fileName);
				}
			} else {
				fileStream = new FileInputStream(fileName);
			}

			objXmlPullParser.setInput(fileStream, "UTF-8");

			int event = objXmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				try {
					String tagName = objXmlPullParser.getName();

					switch (event) {

						case XmlPullParser.START_TAG:

							if ("menu".equals(tagName)) {
								MDSMenu objMainMenu = new MDSMenu();
								objMainMenu.setID(objXmlPullParser.getAttributeValue(null, "ID"));
								objMainMenu.setCaption(StrTableUtils.translate(stringTables, objXmlPullParser.getAttributeValue(null, "caption")));
								objMainMenu.setFunction(objXmlPullParser.getAttributeValue(null, "function"));
								objMainMenu.setTpmsBinPath(objXmlPullParser.getAttributeValue(null, "TPMS"));
								objMainMenu.setTpmsBleedOff(objXmlPullParser.getAttributeValue(null, "TPMSflag"));

								String strPermission = objXmlPullParser.getAttributeValue(null, "permission");
								if (null != strPermission) {
									// A non-numeric permission makes Integer.valueOf throw, which
									// stops the whole file through the NumberFormatException
									// catch. A missing attribute means 0. function_number below
									// follows the same rule for the clear-DTC number.
									objMainMenu.setPermission(Integer.valueOf(strPermission));
								} else {
									objMainMenu.setPermission(0);
								}

								String strFunctionNumber =
										objXmlPullParser.getAttributeValue(null, "function_number");
								if (null != strFunctionNumber) {
									objMainMenu.setClearDtcNumber(Integer.valueOf(strFunctionNumber));
								} else {
									objMainMenu.setClearDtcNumber(0);
								}

								// nextTag moves to the first child menu or to this menu's END_TAG,
								// the position parseChildMenus expects. parseChildMenus returns on
								// this menu's END_TAG.
								objXmlPullParser.nextTag();

								parseChildMenus(objMainMenu, objXmlPullParser);

								mapMenu.put(objMainMenu.getID(), objMainMenu);
							} else if ("function".equals(tagName)) {
								String strFunctionID = objXmlPullParser.getAttributeValue(null, "ID");
								String strFunctionParams = objXmlPullParser.getAttributeValue(null, "param");
								objXmlPullParser.nextTag();

								// parseFunction stops on the function's END_TAG. The flow is then
								// named after the function ID and given the param attribute,
								// before the command IDs in its protocol steps are resolved.
								StepSequence objStepsSequence = parseFunction(objXmlPullParser, "function");
								objStepsSequence.setFlowName(strFunctionID);
								objStepsSequence.parseParams(strFunctionParams);

								// Resolution happens now, so command IDs are matched against the
								// command data FunctionList holds when this function is read.
								resolveCommandIds(objStepsSequence);

								mapFunction.put(strFunctionID,
										objStepsSequence);
							} else if ("DTC_lib".equals(tagName)) {
								objXmlPullParser.nextTag();
								Map<String, Dtc> mapDTC = parseDtcLib(objXmlPullParser, "DTC_lib");

								FunctionList.setMapDTC(mapDTC);
							} else if ("data_stream_lib".equals(tagName)) {
								// The range flag is true only when data_stream_range_show says
								// true in any letter case; a missing attribute means false. The
								// flag is set whether or not the library itself is parsed.
								boolean dataStreamValueRange =
										objXmlPullParser.getAttributeValue(null, "data_stream_range_show") !=
												null &&
												objXmlPullParser.getAttributeValue(null,
														"data_stream_range_show").equalsIgnoreCase("true");
								FunctionList.setDataStreamValueRange(dataStreamValueRange);

								objXmlPullParser.nextTag();
								// With an open database the library is not parsed, and the
								// section's children are walked by this loop like any other tags.
								if (!DatabaseManager.getInstance().isOpened()) {
									Map<String, DataStreamGroup> mapDataStream = parseDataStreamGroups(
											objXmlPullParser, "data_stream_lib");

									FunctionList.setMapDataStreamGroup(mapDataStream);
								}
							} else if ("freeze_frame_data_stream_lib".equals(tagName)) {
								objXmlPullParser.nextTag();

								// With an open database the freeze-frame groups come from database
								// records through loadDataStreamGroups, and the XML children are
								// left to this loop.
								if (DatabaseManager.getInstance().isOpened()) {
									Map<String, DataStreamGroup> mapDataStreamGroup = loadDataStreamGroups();
									FunctionList.setMapFreezeFrameDataStreamGroup(mapDataStreamGroup);
								} else {
									Map<String, DataStreamGroup> mapDataStreamGroup = parseDataStreamGroups(
											objXmlPullParser, "freeze_frame_data_stream_lib");
									FunctionList.setMapFreezeFrameDataStreamGroup(mapDataStreamGroup);
								}
							} else if ("ECU_informations".equals(tagName)) {
								objXmlPullParser.nextTag();

								if (DatabaseManager.getInstance().isOpened()) {
									// Same switch for ECU information: an open database means the
									// groups come from records through loadEcuInformationGroups
									// instead of XML.
									Map<String, EcuInformationGroup> mapECUInformationGroups = loadEcuInformationGroups();
									FunctionList.setMapECUInformation(mapECUInformationGroups);
								} else {
									Map<String, EcuInformationGroup> mapECUInformationGroups = parseEcuInformationGroups(
											objXmlPullParser, "ECU_informations");
									FunctionList.setMapECUInformation(mapECUInformationGroups);
								}

							} else if ("commands".equals(tagName)) {
								objXmlPullParser.nextTag();
								// The command map and the index-to-ID list are built in one pass,
								// so list position i holds the ID of the command whose index is i.
								List<String> arrayCommandIndexToId = new ArrayList<String>();
								Map<String, Command> mapCommand = parseCommands(objXmlPullParser,
										"commands", arrayCommandIndexToId);
								FunctionList.setMapCommands(mapCommand);
								FunctionList.setArrayCommandIndexToId(arrayCommandIndexToId);
							} else if ("DTC_configs".equals(tagName)) {
								objXmlPullParser.nextTag();

								// The three config sections share parseConfigResources and differ
								// only in the section and entry tag names passed in.
								Map<String, ConfigResourceStruct> mapDTCConfig = parseConfigResources(
										objXmlPullParser, "DTC_configs", "DTC_config");

								FunctionList.setMapDTCConfigs(mapDTCConfig);
							} else if ("freeze_DTC_configs".equals(tagName)) {
								objXmlPullParser.nextTag();

								Map<String, ConfigResourceStruct> mapFreezeDTCConfig = parseConfigResources(
										objXmlPullParser, "freeze_DTC_configs", "freeze_DTC_config");

								FunctionList.setMapFreezeDTCConfigs(mapFreezeDTCConfig);
							} else if ("freeze_DS_configs".equals(tagName)) {
								objXmlPullParser.nextTag();

								Map<String, ConfigResourceStruct> mapFreezeDataStreamConfig = parseConfigResources(
										objXmlPullParser, "freeze_DS_configs", "freeze_DS_config");

								FunctionList.setMapFreezeDSConfigs(mapFreezeDataStreamConfig);
							} else if ("switchs".equals(tagName)) {
								objXmlPullParser.nextTag();

								// Each switch element becomes one SwitchFormula keyed by its ID.
								// The section start tag is skipped by nextTag first, like the
								// config sections above.
								Map<String, SwitchFormula> mapSwitchFormula = parseSwitchFormulas(
										objXmlPullParser, "switchs", "switch");

								FunctionList.setMapSwitchFormula(mapSwitchFormula);
							} else if ("maintence_period_list".equals(tagName)) {
								objXmlPullParser.nextTag();

								Map<String, MaintencePeriodGroup> mapMaintencePeriodGroup = parseMaintencePeriodGroups(
										objXmlPullParser, "maintence_period_list");

								FunctionList.setMapMaintencePeriodGroup(mapMaintencePeriodGroup);
							}  else if ("scan_menus".equals(tagName)) {
								// This section and the list sections after it are parsed from the
								// section start tag itself, without nextTag(). Their sub-parsers
								// ignore that tag and stop on the section's END_TAG.
								List<MainScanMenu> mainScanMenuList = parseScanMenus(objXmlPullParser);
								FunctionList.setMainScanMenuList(mainScanMenuList);
							} else if ("SPEED_MONITORS".equals(tagName)) {
								SpeedMonitor speedMonitor = new SpeedMonitor();
								// scan_menu_id is read before nextTag, because attributes are only
								// available while the parser is on the start tag.
								String scanMenuId = objXmlPullParser.getAttributeValue(null,"scan_menu_id");

								objXmlPullParser.nextTag();

								speedMonitor.setScanMenuId(scanMenuId);

								List<SpeedMonitorId> speedMonitorIdList = parseSpeedMonitorIds(objXmlPullParser);

								speedMonitor.setSpeedMonitorIdList(speedMonitorIdList);

								FunctionList.setSpeedMonitor(speedMonitor);
							} else if ("VIN_CODE_ID".equals(tagName)) {
								// VIN_CODE_ID contributes only attributes. Any children it has are
								// walked by this loop without a handler.
								String scanMenuId = objXmlPullParser.getAttributeValue(null, "scan_menu_id");
								FunctionList.setScanMenuId(scanMenuId);

								String vinCfgId = objXmlPullParser.getAttributeValue(null, "vin_cfg_id");
								FunctionList.setVinCfgId(vinCfgId);
							} else if ("special".equals(tagName)) {
								String type = objXmlPullParser.getAttributeValue(null, "type");
								FunctionList.setSpecialType(type);
							} else if ("scan_data_stream_lib".equals(tagName)) {
								List<ScanDataStreamLib> libs = parseScanDataStreamLibs(objXmlPullParser);
								FunctionList.setScanDataStreamLibs(libs);
							} else if ("scan_ecu_info_lib".equals(tagName)) {
								List<ReadFunctionDataLib> libs = parseReadFunctionDataLibs(objXmlPullParser);
								FunctionList.setScanEcuInfoLibs(libs);
							} else if ("clear_dtc_menus".equals(tagName)) {
								List<ClearDtcFunctionBean> menus = parseClearDtcMenus(objXmlPullParser);
								FunctionList.setClearDtcFunctionBeans(menus);
							} else if ("read_dtc_menus".equals(tagName)) {
								List<ReadDtcFunctionBean> menus = parseReadDtcMenus(objXmlPullParser);
								FunctionList.setReadDtcFunctionBeans(menus);
							}
							break;

						case XmlPullParser.END_TAG:
							break;

						default:
							break;
					}

					// next(), not nextTag(), is used at this level, so text anywhere between
					// sections is tolerated.
					event = objXmlPullParser.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					break;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					break;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path that opened it, including parse failures.
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the item list of one combo_box, starting on the combo_box start tag and stopping on
	 * its END_TAG. Each item keeps its raw value, its translated caption and a selected flag from
	 * ConfigStore.toBoolean. Items keep document order, and nothing here limits how many may be
	 * marked selected.
	 */
	protected List<ComboBoxItem> parseComboBoxItems(XmlPullParser xmlReader,
			String exitTag) {
		int event;
		boolean done = false;
		String tagName;

		List<ComboBoxItem> objItemList = new ArrayList<ComboBoxItem>();
		ComboBoxItem objItem = null;

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("item".equals(tagName)) {
							objItem = new ComboBoxItem();

							objItem.setValue(xmlReader.getAttributeValue(null,
									"value"));
							objItem.setCaption(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "caption")));

							objItem.setSelected(ConfigStore.toBoolean(xmlReader
									.getAttributeValue(null, "selected")));
							objItemList.add(objItem);
						}

						break;

					case XmlPullParser.END_TAG:

						if (exitTag.equals(tagName))
							done = true;

						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.nextTag();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return objItemList;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return objItemList;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return objItemList;
	}

	/**
	 * Builds a show_list table as rows of columns of controls. row and column start tags open new
	 * containers, and control tags append to the current column. The column and row END_TAGs
	 * attach the collected children upward, so columns and controls keep document order. Control
	 * type codes are: lable 0, text 1, button 2, combo_box 3, data_stream_ctrl 4, show_unit_change
	 * 5, show_image and image 6, show_date 7, vw_data_stream_ctrl 8, show_bar_code 9.
	 */
	protected List<RowInfo> parseTableRows(XmlPullParser xmlReader,
			String exitTag) {
		int event;
		boolean done = false;
		String tagName;

		List<RowInfo> objRowInfoList = new ArrayList<RowInfo>();

		RowInfo objRow = null;
		List<ColumnInfo> objColumnInfoList = null;
		ColumnInfo objColumn = null;
		List<DataStreamCallback> objCtrlList = null;
		LabelCtrl objLabelCtrl = null;
		ButtonCtrl objButtonCtrl = null;
		TextCtrl objTextCtrl = null;
		ComboBoxCtrl objComboBoxCtrl = null;
		DataStreamCtrl objDataStreamCtrl = null;
		UnitChangeCtrl objShowUnitCtrl = null;
		ImageCtrl objShowImageCtrl = null;
		PictureCtrl objImageCtrl = null;
		DateCtrl objShowDateCtrl = null;
		ListViewCtrl objVwDataStream = null;
		BarCodeCtrl objBarCodeCtrl = null;

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("row".equals(tagName)) {
							objRow = new RowInfo();
							objRow.setHeight(ConfigStore
									.toInt(xmlReader.getAttributeValue(null,
											"height")));
							objRow.setAlign(ConfigStore.toAlign(xmlReader
									.getAttributeValue(null, "vertical_align")));

							objRow.setRowId(xmlReader.getAttributeValue(null,
									"ID"));
							objColumnInfoList = new ArrayList<ColumnInfo>();

						} else if ("column".equals(tagName)) {
							objColumn = new ColumnInfo();
							// The control list is created fresh for each column, so controls never
							// carry over into the next column.
							objCtrlList = new ArrayList<DataStreamCallback>();

							objColumn.setWidth(ConfigStore
									.toInt(xmlReader.getAttributeValue(null,
											"width")));

							objColumn.setHeight(ConfigStore.toInt(xmlReader
									.getAttributeValue(null, "height")));

							objColumn.setAlign(ConfigStore.toAlign(xmlReader
									.getAttributeValue(null, "align")));

						} else if ("lable".equals(tagName)) {
							objLabelCtrl = new LabelCtrl();

							objLabelCtrl.setID(xmlReader.getAttributeValue(
									null, "ID"));
							objLabelCtrl
									.setWidth(ConfigStore.toInt(xmlReader
											.getAttributeValue(null, "width")));
							objLabelCtrl
									.setHeight(ConfigStore.toInt(xmlReader
											.getAttributeValue(null, "height")));

							objLabelCtrl.setEnable(ConfigStore
									.toEnable(xmlReader.getAttributeValue(null,
											"enable")));

							objLabelCtrl.setCaption(StrTableUtils.translate(stringTables, xmlReader.getAttributeValue(null, "caption")));
							objLabelCtrl.setValue(xmlReader.getAttributeValue(
									null, "value"));

							objLabelCtrl.setAlign(ConfigStore.toAlign(xmlReader
									.getAttributeValue(null, "align")));

							objLabelCtrl.setFont(xmlReader.getAttributeValue(
									null, "font"));

							objLabelCtrl.setHscrollbar(xmlReader.getAttributeValue(
									null, "hscrollbar"));
							objLabelCtrl.setVscrollbar(xmlReader.getAttributeValue(
									null, "vscrollbar"));

							objLabelCtrl.setCtrlType(0);

							objCtrlList.add(objLabelCtrl);

						} else if ("button".equals(tagName)) {

							objButtonCtrl = new ButtonCtrl();

							objButtonCtrl.setID(xmlReader.getAttributeValue(
									null, "ID"));
							objButtonCtrl
									.setWidth(ConfigStore.toInt(xmlReader
											.getAttributeValue(null, "width")));
							objButtonCtrl
									.setHeight(ConfigStore.toInt(xmlReader
											.getAttributeValue(null, "height")));
							objButtonCtrl.setEnable(ConfigStore
									.toEnable(xmlReader.getAttributeValue(null,
											"enable")));

							objButtonCtrl.setCaption(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "caption")));

							objButtonCtrl
									.setFunctionID(xmlReader.getAttributeValue(
											null, "function"));

							objButtonCtrl.setFont(xmlReader.getAttributeValue(
									null, "font"));

							// 按钮是否强制关闭
							objButtonCtrl
									.setForceClose(xmlReader.getAttributeValue(
											null, "force_close"));

							objButtonCtrl.setCtrlType(2);

							objCtrlList.add(objButtonCtrl);
						} else if ("text".equals(tagName)) {

							objTextCtrl = new TextCtrl();

							objTextCtrl.setID(xmlReader.getAttributeValue(null,
									"ID"));

							objTextCtrl.setWidth(ConfigStore.toInt(xmlReader
									.getAttributeValue(null, "width")));

							objTextCtrl.setHeight(ConfigStore.toInt(xmlReader
									.getAttributeValue(null, "height")));

							objTextCtrl.setEnable(ConfigStore
									.toEnable(xmlReader.getAttributeValue(null,
											"enable")));

							objTextCtrl
									.setDefaultValue(StrTableUtils.translate(stringTables, xmlReader
											.getAttributeValue(null,
													"default_value")));

							String maxLen = xmlReader.getAttributeValue(null,
									"max_length");
							// An empty or missing max_length becomes 0. A non-numeric value throws
							// NumberFormatException and ends the table with the rows finished so
							// far.
							if (TextUtils.isEmpty(maxLen))
								objTextCtrl.setMaxLength(0);
							else
								objTextCtrl.setMaxLength(Integer.valueOf(maxLen));

							objTextCtrl.setCtrlType(1);

							objCtrlList.add(objTextCtrl);
						} else if ("combo_box".equals(tagName)) {
							objComboBoxCtrl = new ComboBoxCtrl();

							objComboBoxCtrl.setID(xmlReader.getAttributeValue(
									null, "ID"));

							objComboBoxCtrl.setWidth(ConfigStore
									.toInt(xmlReader.getAttributeValue(null,
											"width")));

							objComboBoxCtrl.setHeight(ConfigStore
									.toInt(xmlReader.getAttributeValue(null,
											"height")));

							objComboBoxCtrl.setEnable(ConfigStore
									.toEnable(xmlReader.getAttributeValue(null,
											"enable")));

							// The item sub-parser consumes everything up to </combo_box>, so the
							// items are never seen again by this loop.
							objComboBoxCtrl
									.setItemList(parseComboBoxItems(xmlReader,
											"combo_box"));

							objComboBoxCtrl.setCtrlType(3);

							objCtrlList.add(objComboBoxCtrl);
						} else if ("data_stream_ctrl".equals(tagName)) {
							objDataStreamCtrl = new DataStreamCtrl();

							objDataStreamCtrl.setID(xmlReader
									.getAttributeValue(null, "ID"));

							objDataStreamCtrl.setWidth(ConfigStore
									.toInt(xmlReader.getAttributeValue(null,
											"width")));

							objDataStreamCtrl.setHeight(ConfigStore
									.toInt(xmlReader.getAttributeValue(null,
											"height")));
							objDataStreamCtrl.setEnable(ConfigStore
									.toEnable(xmlReader.getAttributeValue(null,
											"enable")));

							objDataStreamCtrl.setDataStreamID(xmlReader
									.getAttributeValue(null, "data_stream_ID"));

							objDataStreamCtrl.setFunctionID(xmlReader
									.getAttributeValue(null, "function"));

							objDataStreamCtrl
									.setUIDataBufferLabel(xmlReader
											.getAttributeValue(null,
													"ui_data_buffer_label"));

							objDataStreamCtrl.setCtrlType(4);

							objCtrlList.add(objDataStreamCtrl);
						} else if ("vw_data_stream_ctrl".equals(tagName)) {
							objVwDataStream = new ListViewCtrl();

							objVwDataStream.setID(xmlReader.getAttributeValue(
									null, "ID"));

							objVwDataStream.setWidth(ConfigStore.toInt(xmlReader
									.getAttributeValue(null, "width")));

							objVwDataStream.setHeight(ConfigStore.toInt(xmlReader
									.getAttributeValue(null, "height")));

							objVwDataStream.setCtrlType(8);
							objCtrlList.add(objVwDataStream);
						} else if ("show_unit_change".equals(tagName)) {

							objShowUnitCtrl = new UnitChangeCtrl();

							objShowUnitCtrl.setID(xmlReader.getAttributeValue(
									null, "ID"));

							objShowUnitCtrl
									.setShowId(xmlReader.getAttributeValue(null,
											"show_id"));

							objShowUnitCtrl.setEnable(ConfigStore
									.toEnable(xmlReader.getAttributeValue(null,
											"enable")));

							// parseUnitChanges likewise consumes up to </show_unit_change>, so its
							// child tags never reach this switch.
							objShowUnitCtrl.setUc(parseUnitChanges(xmlReader,
									"show_unit_change"));

							objShowUnitCtrl.setCtrlType(5);

							objCtrlList.add(objShowUnitCtrl);

						} else if ("show_image".equals(tagName)) {
							objShowImageCtrl = new ImageCtrl();

							objShowImageCtrl.setID(xmlReader
									.getAttributeValue(null, "ID"));

							objShowImageCtrl.setCaption(StrTableUtils.translate(stringTables, xmlReader.getAttributeValue(null, "caption")));

							objShowImageCtrl.setPath(xmlReader.getAttributeValue(null, "path"));

							objShowImageCtrl.setCtrlType(6);

							objCtrlList.add(objShowImageCtrl);

						} else if ("show_date".equals(tagName)) {

							objShowDateCtrl = new DateCtrl();
							objShowDateCtrl.setEnable(ConfigStore.toEnable(xmlReader.getAttributeValue(null,
											"enable")));

							objShowDateCtrl.setID(xmlReader.getAttributeValue(null, "ID"));

							objShowDateCtrl.setCaption(StrTableUtils.translate(stringTables, xmlReader.getAttributeValue(null, "caption")));

							objShowDateCtrl.setCtrlType(7);

							objCtrlList.add(objShowDateCtrl);

						}else if("show_bar_code".equals(tagName)){
							objBarCodeCtrl = new BarCodeCtrl();

							objBarCodeCtrl.setID(xmlReader.getAttributeValue(
									null, "ID"));

							objBarCodeCtrl.setShowId(xmlReader.getAttributeValue(null, "show_id"));

							objBarCodeCtrl.setCtrlType(9);
							objCtrlList.add(objBarCodeCtrl);
						} else if ("image".equals(tagName)) {
							objImageCtrl = new PictureCtrl();

							objImageCtrl.setID(xmlReader.getAttributeValue(
									null, "ID"));

							objImageCtrl.setCaption(StrTableUtils.translate(stringTables, xmlReader.getAttributeValue(null, "caption")));

							objImageCtrl.setPath(xmlReader.getAttributeValue(
									null, "path"));

							// image builds a PictureCtrl, yet it shares control type 6 with the
							// ImageCtrl built for show_image.
							objImageCtrl.setCtrlType(6);

							objCtrlList.add(objImageCtrl);

						}

						break;

					case XmlPullParser.END_TAG:

						if (exitTag.equals(tagName))
							done = true;
						else if ("column".equals(tagName)) {

							// Columns and rows are completed on their END_TAG, after all their
							// nested parts have been collected. The working references are then
							// cleared so that the next container starts empty.
							objColumn.setCustomCtrl(objCtrlList);
							objColumnInfoList.add(objColumn);
							objColumn = null;

						} else if ("row".equals(tagName)) {
							objRow.setColumnInfoList(objColumnInfoList);
							objRowInfoList.add(objRow);

							objColumnInfoList = null;
							objRow = null;
						}

						break;

					default:
						break;
					}

					// next() lets text between controls pass. The combo_box and unit-change
					// sub-parsers use nextTag() only inside their own elements.
					if (!done)
						event = xmlReader.next();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return objRowInfoList;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return objRowInfoList;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return objRowInfoList;
	}

	/**
	 * Loads Main.xml from the directory fileName, handling includes where they appear, and returns
	 * the main menu plus the call_function settings. In release mode the file comes from
	 * FileReader.readBytes and is decrypted; otherwise fileName/Main.xml is opened directly.
	 * Includes run at their position in the file, and captions are translated while parsing. A
	 * StrTable.txt include therefore affects only menus and functions that come after it.
	 */
	public Main loadMain(String fileName) {
		int event;
		String tagName;

		Main objResult = new Main();

		List<MDSMenu> objChildrenMenuList = null;
		MDSMenu objMainMenu = null;

		XmlPullParserFactory factory = null;
		XmlPullParser objXmlPullParser = null;
		InputStream xmlReaderIs = null;

		List<String> listIncludeFile = new ArrayList<String>();

		try {
			factory = XmlPullParserFactory.newInstance();
			objXmlPullParser = factory.newPullParser();

			if (DebugModeChecker.getInstance().isReleaseMode()) {
				byte[] src = FileReader.readBytes(fileName,
						"Main.xml");
				String ssn = null;
				if (src != null && !src.equals("")) {
					try {
						ssn = AesUtil.decryptAes(src, AppConfig.aesIv);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				xmlReaderIs = ssn != null ? new StringInputStream(ssn) : null;
			} else {
				xmlReaderIs = new FileInputStream(fileName + "/Main.xml");
			}

			// Returns null, without building a Main, when no readable stream could be obtained.
			if (null == xmlReaderIs)
				return null;
			objXmlPullParser.setInput(xmlReaderIs, "UTF-8");

			event = objXmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				try {
					tagName = objXmlPullParser.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("include".equals(tagName)) {
							try {
								String strLoadFileName = objXmlPullParser
										.getAttributeValue(null, "file");

								// The first three characters of the file attribute decide how the
								// include is resolved. A name shorter than three characters makes
								// substring throw, and the surrounding catch only prints it, so
								// that include is skipped.
								String newIncludePath = strLoadFileName
										.substring(0, 3);
								String realPath = FileUtils2
										.readText(fileName
												+ File.separator
												+ strLoadFileName);
								// When those characters contain "./" or "..", the included file's
								// text is used as the real path to load. Otherwise the file is
								// loaded from the main directory by name.
								if (newIncludePath.contains("./")
										|| newIncludePath.contains("..")) {
									if (strLoadFileName
											.contains("StrTable.txt")) {
										// The current tables are copied before clear(), so they
										// survive even if FunctionList holds the same map object
										// as stringTables.
										Map<String, StrTable> objStrTableMap = new HashMap<String, StrTable>();

										objStrTableMap
												.putAll(FunctionList
														.getMapStrTable());
										stringTables.clear();
										stringTables = StrTableUtils.loadStrTable(
												realPath,
												null,
												DebugModeChecker
														.getInstance()
														.isReleaseMode());
										// The copy is laid over the newly loaded tables, so on a
										// duplicate key the earlier entry wins.
										stringTables.putAll(objStrTableMap);
										FunctionList.setMapStrTable(stringTables);
										objStrTableMap.clear();

									} else {
										loadMenuFile(realPath);
									}
								} else {
									loadMenuFile(fileName
											+ "/"
											+ objXmlPullParser
													.getAttributeValue(null,
															"file"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if ("main_menu".equals(tagName)) {
							// Starts a fresh child list. Each following menu tag appends to it
							// until main_menu closes.
							objMainMenu = new MDSMenu();

							objMainMenu.setID(objXmlPullParser
									.getAttributeValue(null, "ID"));

							objMainMenu.setCaption(StrTableUtils.translate(stringTables, objXmlPullParser.getAttributeValue(null, "caption")));

							objMainMenu.setFunction(objXmlPullParser
									.getAttributeValue(null, "function"));

							String strPermission = objXmlPullParser
									.getAttributeValue(null, "permission");

							if (null != strPermission) {
								objMainMenu.setPermission(Integer.valueOf(strPermission));
							} else {
								objMainMenu.setPermission(0);
							}

							objChildrenMenuList = new ArrayList<MDSMenu>();

						} else if ("menu".equals(tagName)) {
							// Menu children of main_menu are built here, reading the same
							// attributes as loadMenuFile. Their nested menus go through
							// parseChildMenus.
							MDSMenu objChildMenu = new MDSMenu();

							objChildMenu.setID(objXmlPullParser
									.getAttributeValue(null, "ID"));

							objChildMenu.setCaption(StrTableUtils.translate(stringTables, objXmlPullParser.getAttributeValue(null, "caption")));

							objChildMenu.setFunction(objXmlPullParser
									.getAttributeValue(null, "function"));

							String strPermission = objXmlPullParser
									.getAttributeValue(null, "permission");

							String strFunctionNumber =
									objXmlPullParser.getAttributeValue(null,
											"function_number");

							objChildMenu.setTpmsBinPath(objXmlPullParser.getAttributeValue
									(null, "TPMS"));
							objChildMenu.setTpmsBleedOff(
									objXmlPullParser.getAttributeValue(null, "TPMSflag"));

							if (null != strFunctionNumber) {
								objChildMenu.setClearDtcNumber(Integer.valueOf(strFunctionNumber));
							} else {
								objChildMenu.setClearDtcNumber(0);
							}

							if (null != strPermission) {
								objChildMenu.setPermission(Integer.valueOf(strPermission));
							} else {
								objChildMenu.setPermission(0);
							}

							// nextTag places the parser where parseChildMenus expects it.
							// parseChildMenus returns on this menu's END_TAG, which the loop's
							// nextTag then steps past.
							objXmlPullParser.nextTag();

							parseChildMenus(objChildMenu, objXmlPullParser);

							objChildrenMenuList.add(objChildMenu);

						} else if ("function".equals(tagName)) {
							Map<String, StepSequence> mapFunction = FunctionList
									.getMapFunction();

							String strFunctionID = objXmlPullParser
									.getAttributeValue(null, "ID");

							objXmlPullParser.nextTag();

							StepSequence objStepsSequence = parseFunction(
									objXmlPullParser, "function");

							// Every function declared in Main.xml gets this same fixed flow name
							// and no parseParams call, unlike functions from included files.
							objStepsSequence
									.setFlowName("__QUIT_ECU_FUNCTION_NAME__");

							resolveCommandIds(objStepsSequence);

							mapFunction.put(strFunctionID,
									objStepsSequence);

						} else if ("call_function".equals(tagName)) {

							// 获取Main.xml中的调用函数
							objResult.setCallFunctionId(objXmlPullParser
									.getAttributeValue(null, "ID"));

							objResult.setCallFunction(objXmlPullParser
									.getAttributeValue(null, "function"));

						}

						break;

					case XmlPullParser.END_TAG:

						// main_menu's END_TAG attaches the list of menu children collected since
						// its start tag.
						if ("main_menu".equals(tagName)) {
							objMainMenu.setChildrenList(objChildrenMenuList);
						}

						break;

					default:
						break;
					}

					// Because nextTag() drives this loop, Main.xml may hold only whitespace
					// between tags. Any other text raises XmlPullParserException and ends the
					// load.
					event = objXmlPullParser.nextTag();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					break;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					break;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (null != xmlReaderIs) {
				try {
					xmlReaderIs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The result is filled in even after a parse failure, so a partial menu, or a null one if
		// main_menu was never reached, is returned.
		objResult.setMainMenu(objMainMenu);
		objResult.setListIncludeFile(listIncludeFile);
		return objResult;
	}

	/**
	 * 解析保养周期组.
	 * @param xmlReader XML解析器
	 * @param exitTag 退出的标签
	 * @return Map<String, MaintencePeriodGroup> 保养周期组的集合
	 */
	public Map<String, MaintencePeriodGroup> parseMaintencePeriodGroups(
			XmlPullParser xmlReader, String exitTag) {
		int event;
		boolean done = false;
		String tagName;

		MaintencePeriodGroup objMaintencePeriodGroup = null;
		MaintencePeriod objMaintencePeriod = null;

		// Each group opens a fresh period map. Each maintence_period is added to it at once, keyed
		// by ID. The group itself is stored on its END_TAG. nextTag drives the loop, so only
		// whitespace may appear between tags.
		Map<String, MaintencePeriodGroup> mapMaintencePeriodGroups = new LinkedHashMap<String, MaintencePeriodGroup>();
		Map<String, MaintencePeriod> mapMaintencePeriods = null;

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("group".equals(tagName)) { // 组

							objMaintencePeriodGroup = new MaintencePeriodGroup();
							mapMaintencePeriods = new LinkedHashMap<String, MaintencePeriod>();

							objMaintencePeriodGroup
									.setStrID(xmlReader.getAttributeValue(null,
											"ID"));

							objMaintencePeriodGroup.setStrCaption(StrTableUtils.translate(stringTables, xmlReader.getAttributeValue(null, "caption")));

						} else if ("maintence_period".equals(tagName)) { // 保养周期

							objMaintencePeriod = new MaintencePeriod();

							objMaintencePeriod.setID(xmlReader
									.getAttributeValue(null, "ID"));

							objMaintencePeriod.setCaption(StrTableUtils.translate(stringTables, xmlReader.getAttributeValue(null, "caption")));

							// The attribute is spelled splite in the XML. rate is stored raw,
							// while caption, changed unit, values and units are translated.
							objMaintencePeriod.setSplit(xmlReader
									.getAttributeValue(null, "splite"));

							objMaintencePeriod.setRate(xmlReader
									.getAttributeValue(null, "rate"));

							objMaintencePeriod.setChangedUnit(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "changedUnit")));

							objMaintencePeriod.setValueFirst(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "value_first")));

							objMaintencePeriod.setUnitFirst(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "unit_first")));

							objMaintencePeriod.setValueSecond(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "value_second")));

							objMaintencePeriod.setUnitSecond(StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "unit_second")));

							mapMaintencePeriods.put(
									objMaintencePeriod.getID(),
									objMaintencePeriod);
						}

						break;

					case XmlPullParser.END_TAG:

						if (exitTag.equals(tagName)) {
							done = true;
						} else if ("group".equals(tagName)) {
							// Stored on close, after all its periods are in the map. A repeated
							// group ID replaces the earlier group.
							objMaintencePeriodGroup
									.setMapMaintencePeriod(mapMaintencePeriods);

							mapMaintencePeriodGroups
									.put(objMaintencePeriodGroup.getStrID(),
											objMaintencePeriodGroup);

							objMaintencePeriodGroup = null;
							mapMaintencePeriods = null;
						}

						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.nextTag();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return mapMaintencePeriodGroups;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return mapMaintencePeriodGroups;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return mapMaintencePeriodGroups;
	}

	/**
	 * Recursively fills a menu's children. It expects the parser on the first event after the
	 * parent's start tag, as left by nextTag(). A child menu start tag builds the child and
	 * recurses, and each recursive call returns on its child's END_TAG. So the first menu END_TAG
	 * this level handles is the parent's own. Example: for <menu A><menu B/></menu>, the call for
	 * A builds B, the call for B sees only </menu> and stops, then nextTag reaches A's END_TAG and
	 * A gets [B].
	 */
	protected void parseChildMenus(MDSMenu objParentMenu, XmlPullParser xmlReader) {
		int event;
		boolean done = false;

		String tagName;

		List<MDSMenu> objChildrenMenuList = new ArrayList<MDSMenu>();
		MDSMenu objSubChildMenu = null;

		int nChildCount = 0;

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("menu".equals(tagName)) {
							objSubChildMenu = new MDSMenu();

							objSubChildMenu.setID(xmlReader.getAttributeValue(
									null, "ID"));

							objSubChildMenu.setCaption(StrTableUtils.translate(stringTables, xmlReader.getAttributeValue(null, "caption")));

							objSubChildMenu.setFunction(xmlReader
									.getAttributeValue(null, "function"));

							// permission is read through ConfigStore.toInt here, while the other
							// menu readers use Integer.valueOf.
							objSubChildMenu.setPermission(ConfigStore
									.toInt(xmlReader.getAttributeValue(null,
											"permission")));

							String strTPMSBinPath =
									xmlReader.getAttributeValue(null, "TPMS");
							objSubChildMenu.setTpmsBinPath(strTPMSBinPath);

							String strTpmsBleedOff = xmlReader
									.getAttributeValue(null, "TPMSflag");
							objSubChildMenu.setTpmsBleedOff(strTpmsBleedOff);

							String strFunctionNumber = xmlReader.getAttributeValue(null, "function_number");
							if (null != strFunctionNumber) {
								objSubChildMenu.setClearDtcNumber(Integer.valueOf(strFunctionNumber));
							} else {
								objSubChildMenu.setClearDtcNumber(0);
							}

							objSubChildMenu.setTpmsButton(xmlReader
									.getAttributeValue(null, "tpms_button"));

							objSubChildMenu.setReloadVci(xmlReader
									.getAttributeValue(null, "reloadVCI"));

							xmlReader.nextTag();

							parseChildMenus(objSubChildMenu, xmlReader);

							objChildrenMenuList.add(objSubChildMenu);
							nChildCount++;
						}

						break;

					case XmlPullParser.END_TAG:

						// With children present, the END_TAG reaching this check is the parent's
						// own, because each child's END_TAG was consumed by its recursive call.
						if ("menu".equals(tagName)) {
							// 没有子菜单时，这是父菜单自身的结束标签
							if (nChildCount <= 0) {
								done = true;
							} else if (xmlReader.getAttributeCount() <= 0) {
								objParentMenu
										.setChildrenList(objChildrenMenuList);

								done = true;
							}

						}

						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.nextTag();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

	}

	/**
	 * Collects the param children of a step element, starting on the step's own start tag and
	 * stopping on its END_TAG. Each param keeps label, value, key and mode as written, with its
	 * type from ConfigStore.toParamType. Params keep document order.
	 */
	protected List<ParamInfo> parseParams(XmlPullParser xmlReader,
			String exitTag) {
		int event;
		boolean done = false;
		String tagName;

		List<ParamInfo> objParamInfoSet = new ArrayList<ParamInfo>();
		ParamInfo objParamInfo = null;

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("param".equals(tagName)) {
							objParamInfo = new ParamInfo();

							objParamInfo.setLabel(xmlReader.getAttributeValue(
									null, "label"));

							objParamInfo.setType(ConfigStore
									.toParamType(xmlReader.getAttributeValue(
											null, "type")));

							// For type code 23 the value attribute is also stored as the name.
							if (objParamInfo.getType() == 23) {
								objParamInfo.setStrName(xmlReader
										.getAttributeValue(null, "value"));
							}

							objParamInfo
									.setValue(xmlReader.getAttributeValue(null,
											"value"));

							objParamInfo.setStrKey(xmlReader
									.getAttributeValue(null, "key"));

							objParamInfo.setMode(xmlReader.getAttributeValue(
									null, "mode"));

							objParamInfoSet.add(objParamInfo);
						}

						break;

					case XmlPullParser.END_TAG:

						// A param END_TAG is passed over at once, and only other END_TAGs are
						// compared with exitTag.
						if ("param".equals(tagName))
							break;

						if (exitTag.equals(tagName))
							done = true;

						break;

					default:
						break;
					}

					if (!done)
						event = xmlReader.nextTag();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return objParamInfoSet;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return objParamInfoSet;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return objParamInfoSet;
	}

	/**
	 * Turns the child elements of a function into a StepSequence ordered by a running index. Each
	 * recognized start tag creates a step with a fixed type code and stores it at the current
	 * index. Steps with params call parseParams, and show_list may call parseTableRows; both
	 * return on the step's END_TAG. setSteps runs only when the exitTag END_TAG is reached, so a
	 * parse that stops early returns a sequence without it.
	 */
	public StepSequence parseFunction(XmlPullParser xmlReader, String exitTag) {
		int event;
		boolean done = false;
		String tagName;

		StepSequence objRet = new StepSequence();
		BaseStep objCurrentStep = null;

		// A TreeMap keeps the steps in index order even when the indices have gaps.
		TreeMap<Integer, BaseStep> mapSteps = new TreeMap<Integer, BaseStep>();

		// The index the next step is stored at. It counts tag positions, not any ID attribute, and
		// starts at 0.
		Integer N_STEP_INDEX = 0;

		// While true, start tags inside a database-indexed call_protocol do not advance the step
		// index.
		boolean bCallProtocol = false;

		try {

			event = xmlReader.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) && !done) {
				try {

					tagName = xmlReader.getName();

					switch (event) {

					case XmlPullParser.START_TAG:

						if ("dlg".equalsIgnoreCase(tagName)) {

							objCurrentStep = new ShowDialogStep();
							((ShowDialogStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((ShowDialogStep) objCurrentStep).setType(0);

							((ShowDialogStep) objCurrentStep)
									.setDialogType(ConfigStore
											.toDialogType(xmlReader
													.getAttributeValue(null,
															"type")));

							((ShowDialogStep) objCurrentStep)
									.setTitleText(StrTableUtils.translate(stringTables, xmlReader
											.getAttributeValue(null, "caption")));

							String strNote = StrTableUtils.translate(stringTables, xmlReader
									.getAttributeValue(null, "note"));

							// Each literal backslash followed by n becomes a space plus a real
							// newline, which keeps the length unchanged. Example: the four
							// characters A, backslash, n, B become A, space, newline, B.
							char[] chars = strNote.toCharArray();
							for (int i = 0; i < strNote.length() - 1; i++) {
								if (chars[i] == '\\' && chars[i + 1] == 'n') {
									chars[i] = ' ';
									chars[i + 1] = '\n';
								}
							}
							strNote = new String(chars);

							((ShowDialogStep) objCurrentStep)
									.setNote(strNote);

							((ShowDialogStep) objCurrentStep)
									.setAlignment(xmlReader.getAttributeValue(
											null, "note_align"));

							((ShowDialogStep) objCurrentStep)
									.setYesJump(xmlReader
											.getAttributeValue(null, "yes_jump"));

							((ShowDialogStep) objCurrentStep)
									.setNoJump(xmlReader
											.getAttributeValue(null, "no_jump"));

							((ShowDialogStep) objCurrentStep)
									.setYesButtonCaption(StrTableUtils.translate(stringTables, xmlReader
											.getAttributeValue(null,
													"yes_btn_caption")));

							((ShowDialogStep) objCurrentStep)
									.setNoButtonCaption(StrTableUtils.translate(stringTables, xmlReader
											.getAttributeValue(null,
													"no_btn_caption")));

							// time feeds the footer only when present, and setTime below
							// unconditionally.
							if (xmlReader.getAttributeValue(null, "time") != null) {
								((ShowDialogStep) objCurrentStep)
										.setFooterText(xmlReader
												.getAttributeValue(null,"time"));
							}
							((ShowDialogStep) objCurrentStep)
									.setShowOkButton(xmlReader
											.getAttributeValue(null,
													"is_show_ok_btn"));
							((ShowDialogStep) objCurrentStep)
									.setClickOkToStep(xmlReader.getAttributeValue(
											null, "click_ok_to_step"));


							((ShowDialogStep) objCurrentStep)
									.setClock(xmlReader.getAttributeValue(
											null, "clock"));
							((ShowDialogStep) objCurrentStep)
									.setTime(xmlReader.getAttributeValue(
											null, "time"));

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("call_protocol".equalsIgnoreCase(tagName)) {

							objCurrentStep = new CallProtocolStep();

							((CallProtocolStep) objCurrentStep).setType(1);

							// A missing ID, or one ConfigStore.toInt cannot read, leaves stepIndex
							// at 0. That selects the full XML form below.
							int stepIndex = 0;
							try {
								stepIndex = ConfigStore.toInt(xmlReader
										.getAttributeValue(null, "ID"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Only the index is stored in this form, and its param tags are walked
							// by the main loop without creating steps. Example with an open
							// database: dlg, then call_protocol ID="5" holding two params, then
							// close gives keys 0, 1 and 2, with the params adding nothing.
							if (stepIndex != 0 && DatabaseManager.getInstance().isOpened()) {
								((CallProtocolStep) objCurrentStep)
										.setStepIndex(stepIndex);

								mapSteps.put(N_STEP_INDEX, objCurrentStep);

								N_STEP_INDEX++;

								// 序号已递增，直到 call_protocol 结束前不再递增
								bCallProtocol = true;
							} else {
								((CallProtocolStep) objCurrentStep)
										.setLabel(xmlReader.getAttributeValue(
												null, "label"));

								((CallProtocolStep) objCurrentStep)
										.setFunction(xmlReader
												.getAttributeValue(null,
														"function"));
								((CallProtocolStep) objCurrentStep)
										.setParams(parseParams(xmlReader, "call_protocol"));

								((CallProtocolStep) objCurrentStep)
										.setStepIndex(0);

								// In this form parseParams consumes the element up to its END_TAG,
								// and the shared increment below advances the index once.
								mapSteps.put(N_STEP_INDEX, objCurrentStep);
							}
						} else if ("close".equalsIgnoreCase(tagName)) {

							objCurrentStep = new CloseStep();

							((CloseStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((CloseStep) objCurrentStep).setType(2);

							((CloseStep) objCurrentStep)
									.setUseLabel(xmlReader.getAttributeValue(
											null, "use_label"));

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("judge_tip_jump".equalsIgnoreCase(tagName)) {
							objCurrentStep = new JudgeTipJumpStep();

							((JudgeTipJumpStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((JudgeTipJumpStep) objCurrentStep).setType(3);

							((JudgeTipJumpStep) objCurrentStep)
									.setUseLabel(xmlReader.getAttributeValue(
											null, "use_label"));

							((JudgeTipJumpStep) objCurrentStep)
									.setAlignment(xmlReader.getAttributeValue(
											null, "note_align"));

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("show".equalsIgnoreCase(tagName)) {
							objCurrentStep = new ShowStep();

							((ShowStep) objCurrentStep).setLabel(xmlReader
									.getAttributeValue(null, "label"));

							((ShowStep) objCurrentStep).setType(4);

							((ShowStep) objCurrentStep).setShowType(ConfigStore
									.toShowType(xmlReader.getAttributeValue(
											null, "type")));

							((ShowStep) objCurrentStep)
									.setQuitFunction(xmlReader
											.getAttributeValue(null,
													"quit_function"));

							((ShowStep) objCurrentStep).setUndefined(xmlReader
									.getAttributeValue(null, "undefined"));

							((ShowStep) objCurrentStep)
									.setParams(parseParams(xmlReader, "show"));

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("return".equalsIgnoreCase(tagName)) {
							objCurrentStep = new ReturnStep();

							((ReturnStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((ReturnStep) objCurrentStep).setType(5);

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						}
						else if ("end_read_ds".equalsIgnoreCase(tagName)) {
							objCurrentStep = new ShowTipStep();

							((ShowTipStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((ShowTipStep) objCurrentStep).setType(13);

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						}
						else if ("call_function".equalsIgnoreCase(tagName)) {
							objCurrentStep = new CallFunctionStep();

							((CallFunctionStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((CallFunctionStep) objCurrentStep).setType(6);

							((CallFunctionStep) objCurrentStep)
									.setFunction(xmlReader.getAttributeValue(
											null, "function"));

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("begin_read_ds".equalsIgnoreCase(tagName)) {
							objCurrentStep = new BeginReadDsStep();

							((BeginReadDsStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((BeginReadDsStep) objCurrentStep).setType(12);

							((BeginReadDsStep) objCurrentStep)
									.setFunction(xmlReader.getAttributeValue(
											null, "function"));

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("show_list".equalsIgnoreCase(tagName)) {
							objCurrentStep = new ShowListStep();

							((ShowListStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((ShowListStep) objCurrentStep).setType(7);

							((ShowListStep) objCurrentStep)
									.setShowListType(xmlReader
											.getAttributeValue(null, "type"));

							((ShowListStep) objCurrentStep)
									.setShowId(xmlReader.getAttributeValue(
											null, "show_id"));

							((ShowListStep) objCurrentStep)
									.setSaveLocal(xmlReader.getAttributeValue(
											null, "save_local"));

							int idValue = 0;
							try {
								idValue = ConfigStore.toInt(xmlReader
										.getAttributeValue(null, "ID"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							((ShowListStep) objCurrentStep).setIdValue(idValue);

							// Rows are parsed only when there is no ID or no open database.
							// Otherwise the rows stay in the XML, and their start tags are walked
							// by this loop, each one advancing the step index and leaving gaps in
							// the keys.
							if (0 == idValue || !DatabaseManager.getInstance().isOpened()) {
								((ShowListStep) objCurrentStep)
										.setRowInfoList(parseTableRows(xmlReader, "show_list"));
							}

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("update_ui".equalsIgnoreCase(tagName)) {
							objCurrentStep = new UpdateUiStep();

							((UpdateUiStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((UpdateUiStep) objCurrentStep).setType(8);

							((UpdateUiStep) objCurrentStep).setUpdateType(ConfigStore
									.toUpdateType(xmlReader.getAttributeValue(
											null, "type")));

							((UpdateUiStep) objCurrentStep)
									.setUseLabel(xmlReader.getAttributeValue(
											null, "use_label"));

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("SET_CONTROL_STATE".equalsIgnoreCase(tagName)) {
							objCurrentStep = new SetControlStateStep();

							((SetControlStateStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((SetControlStateStep) objCurrentStep).setType(10);

							((SetControlStateStep) objCurrentStep)
									.setEnableControlIds(xmlReader
											.getAttributeValue(
													null,
													"enable_control_ids"));


							((SetControlStateStep) objCurrentStep)
									.setDisableControlIds(xmlReader
											.getAttributeValue(
													null,
													"disable_control_ids"));

							mapSteps.put(N_STEP_INDEX, objCurrentStep);
						} else if ("update_vin".equalsIgnoreCase(tagName)) {
							// update_vin builds the same step class as judge_tip_jump, but with
							// type 14 instead of 3.
							objCurrentStep = new JudgeTipJumpStep();

							((JudgeTipJumpStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((JudgeTipJumpStep) objCurrentStep).setType(14);

							((JudgeTipJumpStep) objCurrentStep)
									.setUseLabel(xmlReader.getAttributeValue(
											null, "use_label"));

							((JudgeTipJumpStep) objCurrentStep)
									.setAlignment(xmlReader.getAttributeValue(
											null, "note_align"));

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("change_data_channel"
								.equalsIgnoreCase(tagName)) {

							objCurrentStep = new ChannelChangeStep();
							((ChannelChangeStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((ChannelChangeStep) objCurrentStep)
									.setChannelType(xmlReader
											.getAttributeValue("", "type"));
							((ChannelChangeStep) objCurrentStep)
									.setSuccessLabel(xmlReader.getAttributeValue(
											"", "success"));
							((ChannelChangeStep) objCurrentStep)
									.setFailedLabel(xmlReader.getAttributeValue("",
											"failed"));
							((ChannelChangeStep) objCurrentStep).setType(15);

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("voice".equalsIgnoreCase(tagName)) {

							objCurrentStep = new VoiceStep();

							((VoiceStep) objCurrentStep).setLabel(xmlReader
									.getAttributeValue(null, "label"));

							((VoiceStep) objCurrentStep).setVoiceType(xmlReader
									.getAttributeValue(null, "type"));

							((VoiceStep) objCurrentStep).setTimes(xmlReader
									.getAttributeValue(null, "times"));

							((VoiceStep) objCurrentStep).setType(16);
							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("call_server_function"
								.equalsIgnoreCase(tagName)) {
							// call_server_function builds an ImmoSecretStep of type 17. Its params
							// are consumed by parseParams up to the element's END_TAG.
							objCurrentStep = new ImmoSecretStep();

							((ImmoSecretStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((ImmoSecretStep) objCurrentStep).setTrimmedFunction(xmlReader.getAttributeValue(null, "function"));

							((ImmoSecretStep) objCurrentStep)
									.setParams(parseParams(xmlReader, "call_server_function"));

							((ImmoSecretStep) objCurrentStep).setType(17);

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("call_third_so_function".equalsIgnoreCase(tagName)) {
							objCurrentStep = new CallThirdSoFunctionStep();

							((CallThirdSoFunctionStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((CallThirdSoFunctionStep) objCurrentStep).setFunction(xmlReader.getAttributeValue(null, "function"));
							((CallThirdSoFunctionStep) objCurrentStep).setParams(parseParams(xmlReader, "call_third_so_function"));
							((CallThirdSoFunctionStep) objCurrentStep).setType(18);

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("read_cache_value".equalsIgnoreCase(tagName)) {//读取缓存数据

							objCurrentStep = new ReadCacheValueStep();
							((ReadCacheValueStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((ReadCacheValueStep) objCurrentStep).setFunction(xmlReader.getAttributeValue(null,"function"));

							((ReadCacheValueStep) objCurrentStep).setType(19);

							mapSteps.put(N_STEP_INDEX, objCurrentStep);
						} else if ("call_isuzu_jni_api".equalsIgnoreCase(tagName)) {
							// The first of the two JNI API tags builds a SecurityAccessStep of
							// type 20. The second builds a CallZnaJniApiStep of type 21. Both read
							// their params through parseParams.
							objCurrentStep = new SecurityAccessStep();

							((SecurityAccessStep) objCurrentStep)
									.setLabel(xmlReader.getAttributeValue(null,
											"label"));

							((SecurityAccessStep) objCurrentStep).setTrimmedFunction(xmlReader.getAttributeValue(null, "function"));

							((SecurityAccessStep) objCurrentStep)
									.setParams(parseParams(xmlReader, "call_isuzu_jni_api"));

							((SecurityAccessStep) objCurrentStep).setType(20);

							mapSteps.put(N_STEP_INDEX, objCurrentStep);

						} else if ("call_zna_jni_api".equalsIgnoreCase(tagName)) {
									objCurrentStep = new CallZnaJniApiStep();

									((CallZnaJniApiStep) objCurrentStep)
											.setLabel(xmlReader.getAttributeValue(null,
													"label"));

									((CallZnaJniApiStep) objCurrentStep).setFunction(xmlReader.getAttributeValue(null, "function"));
									((CallZnaJniApiStep) objCurrentStep).setParams(parseParams(xmlReader, "call_zna_jni_api"));
									((CallZnaJniApiStep) objCurrentStep).setType(21);

									mapSteps.put(N_STEP_INDEX, objCurrentStep);

                        }

						// Runs for every start tag that reaches this switch, recognized or not,
						// except while bCallProtocol is set.
						if (!bCallProtocol)
							N_STEP_INDEX++;

						break;

					case XmlPullParser.END_TAG:

						// Clearing the flag here restarts index advancing after a database-indexed
						// call_protocol. For the parsed form, parseParams returned on this END_TAG
						// and the loop's nextTag stepped past it, so the flag was never set.
						if ("call_protocol".equals(tagName))
							bCallProtocol = false;

						if (exitTag.equals(tagName)) {
							objRet.setSteps(mapSteps);
							done = true;
							break;
						}

						break;

					default:
						break;
					}

					// Step elements may hold only whitespace outside the parts read by
					// sub-parsers, since nextTag() raises XmlPullParserException on any other
					// text.
					if (!done)
						event = xmlReader.nextTag();

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return objRet;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return objRet;
				}

			}

		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}

		return objRet;
	}

	/**
	 * Leaves stringTables null, so every translate call receives null until a subclass assigns the
	 * field.
	 */
	protected MdsXmlLoader() {
		super();
	}

}
