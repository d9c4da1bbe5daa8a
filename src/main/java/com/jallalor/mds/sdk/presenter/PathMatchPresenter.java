/*
 * Works out which activatable function paths apply to a vehicle, starting from a VIN, a country
 * and brand pair, a model or group number, or the user's answers to selection prompts. Each public
 * entry point stores country, brand, vin and matchInfo on the instance and queues the lookup on
 * the executor. The worker opens the country and brand path database and narrows the CaptionTable
 * candidates step by step through series, engine capacity, scope, engine type and reserve value.
 * At each step it either builds the path list or stops and sends a prompt listing the remaining
 * choices. Every outcome goes through sendResult, dispatchMessage or sendError, which close the
 * database and post a message that MatchHandler passes on to the VinMatchView. A prompt answered
 * by the user comes back through dispatchMatch, which uses the prompt's selectType to resume the
 * chain at the right step.
 */
package com.jallalor.mds.sdk.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.presenter.DsResourceTestTableSystemPresenter;
import com.jallalor.mds.sdk.scan.presenter.IGetTestTableSystemCallback;
import com.jallalor.mds.sdk.util.VinUtils2;
import com.jallalor.mds.sdk.vin.PathDBManager;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.ExtendPathInfo;
import com.jallalor.mds.sdk.vin.bean.MatchVin.ActivePathTable;
import com.jallalor.mds.sdk.vin.bean.MatchVin.BrandRoute;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CaptionTable;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryAndBrandInfo;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.ScanPathCacheInfo;
import com.jallalor.mds.sdk.vin.bean.VincRouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.VincVciPathTable;
import com.jallalor.mds.sdk.vin.bean.VincVdsIndex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通过vin 以及选择框结果获取 路由目录并返回可显示的 功能名和需要显示的功能选择框
 */

public class PathMatchPresenter {
    /**
     * MatchHandler instance created in the constructor; the VinMatchView methods are called only
     * from its handleMessage, so results from executor threads always reach the view through a
     * posted message.
     */
    private Handler handler;
    // 查询结果回调View层
    private VinMatchView view;
    /**
     * country and brand choose the path database. The worker runnables read these fields when they
     * run, not when they are queued, so an entry point called before an earlier task starts
     * changes what that task queries. sourceType is compared against fixed strings to decide
     * whether extended paths and the scan cache are used.
     */
    private String country, brand, vin, sourceType;
    /**
     * Running record of the current match (VIN, model and group number, selections made so far).
     * It is attached to every built path, set as the parent of every prompt, and stamped onto the
     * final result list by MatchHandler.
     */
    private MatchPathInfo matchInfo;

    /**
     * Shared pool for all queued lookups, so several matches can run at once; the two brand-route
     * resolvers lock on PathDBManager.class so that only one of them runs at a time.
     */
    private ExecutorService executor;

    /**
     * The pool size equals the processor count, for example four worker threads on a four-core
     * device; matchInfo starts as an empty record so the first match has somewhere to store its
     * findings.
     */
    public PathMatchPresenter(String sourceType, VinMatchView view) {
        this.handler = new MatchHandler(this);
        this.sourceType = sourceType;
        this.view = view;
        int threadCount = Runtime.getRuntime().availableProcessors();
        executor = Executors.newFixedThreadPool(threadCount);
        matchInfo = new MatchPathInfo();
    }


    /**
     * 获取所有CaptionTable对应的功能，合并后返回结果
     */
    private void matchCaptionTables(final List<CaptionTable> captionTableList, DbManager db) {
        if (captionTableList != null && captionTableList.size() > 0) {
            ActivatePathList resultPathList = new ActivatePathList();
            try {
                for (CaptionTable captionTable : captionTableList) {
                    ActivatePathList activatePathList = buildPathsForTable(captionTable, db);
                    if (activatePathList != null) {
                        resultPathList.addAll(activatePathList);
                    }
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendResult(resultPathList, db);
        } else {
            sendResult(null, null);
        }
    }

    /**
     * 根据 CaptionTable 查询功能列表，并构造返回结果
     */
    private ActivatePathList buildPathsForTable(CaptionTable captionTable, DbManager db) throws SdkException {
        if (captionTable != null) {
            List<ActivePathTable> activePathTables = null;
            if (!"IMS_HJG_S".equals(sourceType)) {
                List<ExtendPathInfo> extendPathList = VciDBManager.getExtendPathInfo(captionTable.getModelNum(), country, brand);
                if (extendPathList != null && extendPathList.size() > 0) {
                    return buildExtendPaths(captionTable, extendPathList);
                }
            }
            // 没有扩展路径时在原数据库中查询
            activePathTables = PathDBManager.getActivePathTable(captionTable.getGroupNum(), db);
            return buildActivePaths(captionTable, activePathTables);
        }
        return null;
    }

    /**
     * 通过BrandRoute信息 从原数据库获取CaptionTable信息
     */
    private void matchByBrandRoute(BrandRoute brandRoute) {
        this.country = brandRoute.getCountry();
        this.brand = brandRoute.getBrand();
        DbManager db = null;
        try {
            // 查询激活功能缓存数据库
            db = PathDBManager.getActivePathDb(country, brand);
            // This lookup takes country and brand directly instead of the opened db; db is only
            // passed on for the later steps and the final close.
            ArrayList<CaptionTable> captionTableList = PathDBManager.getCaptionTableListByModelNum(country, brand, brandRoute.getModelNum());
            // 匹配 CaptionTable List
            matchFromCaptionList(captionTableList, db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 汽车系列匹配
     * 按系列名称查找所有CaptionTable数据(即“BM2006-宝马5系-汽油机-2789”格式里的宝马5系)，判断结果后做出不同响应
     */
    private void matchByVehicleSeries(final String seriesName) {
        if (this.country == null || brand == null) {
            sendResult(null, null);
            return;
        }
        DbManager db = null;
        try {
            // 查询激活功能缓存数据库
            db = PathDBManager.getActivePathDb(country, brand);
            List<CaptionTable> captionTableList = PathDBManager.getCaptionTableList(seriesName, db);
            ArrayList<String> engCapList = PathDBManager.getEngCapacityList(seriesName, db);
            matchEngCapacity(seriesName, engCapList, captionTableList, db);
        } catch (SdkException e) {
            e.printStackTrace();
            sendError(db);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(db);
        } finally {
            // 关闭数据库
            PathDBManager.closeDb(db);
        }
    }

    /**
     * 排量名称匹配
     * 按排量名称查找所有CaptionTable数据(即“BM2006-宝马5系-汽油机-2789”格式里的排量2789)，判断结果后做出不同响应
     */
    private void matchByEngCapacityName(final String vehicleSeries,
                                        final String engineCapacity, final String capacityScope) {
        if (this.country == null || brand == null || vehicleSeries == null) {
            sendResult(null, null);
            return;
        }
        DbManager db = null;
        try {
            // 查询激活功能缓存数据库
            db = PathDBManager.getActivePathDb(country, brand);
            List<CaptionTable> captionTableList = PathDBManager.getCaptionTableList(vehicleSeries, engineCapacity, capacityScope, db);
            ArrayList<String> engTypeList = PathDBManager.getEngTypeList(vehicleSeries, engineCapacity, capacityScope, db);
            matchEngType(vehicleSeries, engineCapacity, capacityScope, engTypeList, captionTableList, db);
        } catch (SdkException e) {
            e.printStackTrace();
            sendError(db);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(db);
        } finally {
            // 关闭数据库
            PathDBManager.closeDb(db);
        }
    }

    /**
     * 排量类型匹配
     * 按排量类型查找所有CaptionTable数据(即“BM2006-宝马5系-汽油机-2789”格式里的汽油机)，判断结果后做出不同响应
     */
    private void matchByEngTypeName(final String vehicleSeries,
                                    final String engineCapacity, final String capacityScope, final String engineType) {
        if (this.country == null || brand == null || vehicleSeries == null) {
            sendResult(null, null);
            return;
        }
        DbManager db = null;
        try {
            // 查询激活功能缓存数据库
            db = PathDBManager.getActivePathDb(country, brand);
            ArrayList<String> reserveValueList = PathDBManager.getReserveValueList(vehicleSeries, engineCapacity, capacityScope, engineType, db);
            matchReserve(vehicleSeries, engineCapacity, capacityScope, engineType, reserveValueList, db);
        } catch (SdkException e) {
            e.printStackTrace();
            sendError(db);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(db);
        } finally {
            // 关闭数据库
            PathDBManager.closeDb(db);
        }
    }

    /**
     * 保留值匹配
     * 按系列、排量、选择项、排量类型和保留值查找CaptionTable数据，并返回其功能列表
     */
    private void matchByReserveName(final String vehicleSeries,
                                    final String engineCapacity, final String capacityScope, final String engineType, final String reserve) {
        matchInfo.setCountry(country);
        matchInfo.setBrand(brand);
        matchInfo.setSeries(vehicleSeries);
        matchInfo.setEngCapacity(engineCapacity);
        matchInfo.setScope(capacityScope);
        matchInfo.setEngType(engineType);
        matchInfo.setReserveValue(reserve);

        if (this.country == null || brand == null || vehicleSeries == null) {
            sendResult(null, null);
            return;
        }
        DbManager db = null;
        try {
            // 查询激活功能缓存数据库
            db = PathDBManager.getActivePathDb(country, brand);
            CaptionTable captionTable = PathDBManager.getCaptionTable(vehicleSeries, engineCapacity, capacityScope, engineType, reserve, db);
            ActivatePathList activatePathList = buildPathsForTable(captionTable, db);
            sendResult(activatePathList, db);
        } catch (SdkException e) {
            e.printStackTrace();
            sendError(db);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(db);
        } finally {
            // 关闭数据库
            PathDBManager.closeDb(db);
        }
    }


    /**
     * 按组号GroupID匹配原数据库的功能列表
     */
    private void matchByGroupNum(String groupNum) {
        if (matchInfo == null) {
            matchInfo = new MatchPathInfo();
        }
        matchInfo.setCountry(this.country);
        matchInfo.setBrand(this.brand);
        matchInfo.setGroupNum(groupNum);
        if (this.country == null || this.brand == null) {
            sendResult(null, null);
            return;
        }

        DbManager db = null;
        try {
            // 查询激活功能缓存数据库
            db = PathDBManager.getActivePathDb(country, brand);
            CaptionTable captionTable = PathDBManager.getCaptionTable(groupNum, db);
            ActivatePathList activatePathList = buildPathsForTable(captionTable, db);
            sendResult(activatePathList, db);
        } catch (SdkException e) {
            e.printStackTrace();
            sendError(db);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(db);
        } finally {
            // 关闭数据库
            PathDBManager.closeDb(db);
        }
    }

    /**
     * 按VIN码匹配原数据库的功能组GroupID
     */
    private void matchByVin(String country, String brand, boolean isCDIVin) {
        // 先查询缓存数据库中是否有符合条件的vin
        List<ScanPathCacheInfo> cacheInfoList = null;
        if (AppConfig.isOfflineMode) {
            cacheInfoList = VciDBManager.getScanPathCacheInfo(vin, country, brand);
        }
        // Cached scan entries are turned into paths directly; scanCacheToPaths also replaces
        // matchInfo with a record built from the cache entries.
        if (!"IMS_HJG_S".equals(sourceType) && cacheInfoList != null && cacheInfoList.size() > 0) {
            ActivatePathList activatePathList = scanCacheToPaths(cacheInfoList);
            sendResult(activatePathList, null);
            return;
        }
        // matchByCountryBrandOnly queues a new task with a fresh MatchPathInfo, so this task ends
        // here.
        if (TextUtils.isEmpty(vin)) {
            // 没有VIN时直接按国别和品牌查找功能列表
            PathDBManager.closeDb(null);
            matchByCountryBrandOnly(this.country, this.brand);
            return;
        }
        DbManager db = null;
        try {
            // 查询激活功能缓存数据库
            db = PathDBManager.getActivePathDb(this.country, this.brand);
            if (db != null) {
                // 查询原始路由数据库
                RouteMenuTable routeTable = PathDBManager.getRouteMenuTable(this.country, this.brand, db);
                if (routeTable != null) {
                    // The VIN, the route table's mask sample and isCDIVin produce group indexes,
                    // and the caption tables come from those indexes.
                    ArrayList<CaptionTable> captionTableList = PathDBManager.getCaptionTableList(
                            PathDBManager.getGroupIndexList(vin, routeTable.getMaskSample(), db, isCDIVin), db);
                    // A VIN already held in matchInfo is kept, so a fallback to a brand's default
                    // VIN does not overwrite the VIN the user started with.
                    matchInfo.setVin(matchInfo.getVin() == null ? vin : matchInfo.getVin());
                    matchFromCaptionList(captionTableList, db);
                } else {
                    sendResult(null, db);
                }
            } else {
                sendResult(null, null);
            }
        } catch (SdkException e) {
            e.printStackTrace();
            sendError(db);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(db);
        } finally {
            // 关闭数据库
            PathDBManager.closeDb(db);
        }
    }

    /**
     * 从CaptionTable信息获取功能，发送到UI刷新到显示区
     *
     * @param db 数据库
     */
    private void matchFromCaptionList(ArrayList<CaptionTable> captionTableList,
                                      DbManager db) throws SdkException {
        // captionTableList 仅有一项时直接获取功能列表
        // 多于一项时获取所有系列名称列表继续匹配
        if ((captionTableList != null) && (captionTableList.size() == 1)) {
            // Exactly one candidate means the vehicle is fully identified and its paths can be
            // built at once.
            CaptionTable captionTable = captionTableList.get(0);
            ActivatePathList activatePathList = buildPathsForTable(captionTable, db);
            sendResult(activatePathList, db);
        } else if ((captionTableList != null) && (captionTableList.size() > 1)) {
            // Several candidates: the list is kept in matchInfo so that prompts carry it, and the
            // series names decide the next step.
            ArrayList<String> seriesNameList = PathDBManager.getSeriesNameList(captionTableList, db);
            if (matchInfo != null) {
                matchInfo.setCaptionTableList(captionTableList);
            }
            matchSeriesNames(seriesNameList, captionTableList, db);
        } else {
            // No candidate tables: matchByDefaultVin tries the brand's default VIN or default
            // captions instead.
            matchByDefaultVin(matchInfo, db);
        }
    }


    /**
     * Prompt for a series choice. This and the other select methods each build a fresh
     * MatchPathInfo holding the choices made so far, the candidate list and the select type;
     * dispatchMatch later reads these fields to resume at the matching step.
     */
    private void selectSeries(ArrayList<String> seriesNameList, DbManager db) {
        MatchPathInfo matchPathInfo = new MatchPathInfo();
        // 选择车系
        matchPathInfo.setSelectType(12);
        matchPathInfo.setCountry(country);
        matchPathInfo.setBrand(brand);
        matchPathInfo.setSelectInfoList(seriesNameList);
        dispatchMessage(matchPathInfo, db);
    }

    /**
     * Prompt for an engine capacity choice within the given series; an answer resumes at
     * matchBySeriesAndCapacity.
     */
    private void selectEngCapacity(String seriesName, ArrayList<String> engCapacityList, DbManager db) {
        MatchPathInfo matchPathInfo = new MatchPathInfo();
        // 选择排量
        matchPathInfo.setSelectType(13);
        matchPathInfo.setCountry(country);
        matchPathInfo.setBrand(brand);
        matchPathInfo.setSeries(seriesName);
        matchPathInfo.setSelectInfoList(engCapacityList);
        dispatchMessage(matchPathInfo, db);
    }

    /**
     * Prompt for a scope choice once series and capacity are known; an answer resumes at
     * matchByEngCapacityName.
     */
    private void selectScope(String seriesName, String engCapacity,
                             ArrayList<String> scopeList, DbManager db) {
        MatchPathInfo matchPathInfo = new MatchPathInfo();
        // 选择选择项
        matchPathInfo.setSelectType(14);
        matchPathInfo.setCountry(country);
        matchPathInfo.setBrand(brand);
        matchPathInfo.setSeries(seriesName);
        matchPathInfo.setEngCapacity(engCapacity);
        matchPathInfo.setSelectInfoList(scopeList);
        dispatchMessage(matchPathInfo, db);
    }

    /**
     * Prompt for an engine type choice; an answer resumes at matchByEngTypeName.
     */
    private void selectEngType(String seriesName, String engCapacity, String scopeName,
                               ArrayList<String> engTypeList, DbManager db) {
        MatchPathInfo matchPathInfo = new MatchPathInfo();
        // 选择发动机类型
        matchPathInfo.setSelectType(15);
        matchPathInfo.setCountry(country);
        matchPathInfo.setBrand(brand);
        matchPathInfo.setSeries(seriesName);
        matchPathInfo.setEngCapacity(engCapacity);
        matchPathInfo.setScope(scopeName);
        matchPathInfo.setSelectInfoList(engTypeList);
        dispatchMessage(matchPathInfo, db);
    }

    /**
     * Prompt for a reserve value, the last selection level; an answer resumes at
     * matchByReserveName.
     */
    private void selectReserve(String seriesName, String engCapacity, String scopeName, String engTypeName,
                               ArrayList<String> reserveValueList, DbManager db) {
        MatchPathInfo matchPathInfo = new MatchPathInfo();
        // 选择保留值
        matchPathInfo.setSelectType(16);
        matchPathInfo.setCountry(country);
        matchPathInfo.setBrand(brand);
        matchPathInfo.setSeries(seriesName);
        matchPathInfo.setEngCapacity(engCapacity);
        matchPathInfo.setScope(scopeName);
        matchPathInfo.setEngType(engTypeName);
        matchPathInfo.setSelectInfoList(reserveValueList);
        dispatchMessage(matchPathInfo, db);
    }

    /**
     * Sends a selection prompt (message what 1). The database is closed first because the worker
     * does no more work after asking. The prompt takes VIN, model number, caption list and series
     * list from matchInfo when they are set; a model number of 0 counts as unset. matchInfo is
     * linked as the prompt's parent. Nothing is sent when there is no view.
     */
    private void dispatchMessage(MatchPathInfo matchPathInfo, DbManager db) {
        PathDBManager.closeDb(db);
        if (view != null) {
            if (matchInfo == null) {
                matchInfo = new MatchPathInfo();
            }
            matchPathInfo.setParent(matchInfo);
            matchPathInfo.setVin((matchInfo.getVin() == null) ? matchPathInfo.getVin() : matchInfo.getVin());
            matchPathInfo.setModelNum((matchInfo.getModelNum() == 0) ? matchPathInfo.getModelNum() : matchInfo.getModelNum());
            matchPathInfo.setCaptionTableList((matchInfo.getCaptionTableList() == null) ? matchPathInfo.getCaptionTableList() : matchInfo.getCaptionTableList());
            matchPathInfo.setVehicleSeriesList((matchInfo.getVehicleSeriesList() == null) ? matchPathInfo.getVehicleSeriesList() : matchInfo.getVehicleSeriesList());
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = matchPathInfo;
            handler.sendMessage(message);
        }
    }

    /**
     * Asks the user to choose among several country and brand candidates for the VIN (select type
     * 11). The VIN is put in the prompt so that dispatchMatch can pass it on to
     * matchByCountryBrandList.
     */
    private void askCountryBrandChoice(ArrayList<CountryAndBrandInfo> countryAndBrandInfoList) {
        MatchPathInfo matchPathInfo = new MatchPathInfo();
        // 选择国别和品牌
        matchPathInfo.setSelectType(11);
        matchPathInfo.setVin(vin);
        matchPathInfo.setCountryAndBrandInfoList(countryAndBrandInfoList);
        dispatchMessage(matchPathInfo, null);
    }

    /**
     * Three-way rule used at every selection level: exactly one value is recorded and matching
     * goes one level deeper, more than one asks the user, and none or null goes deeper with this
     * key set to null. For example, capacities [2.0] continue with the scopes of the in-memory
     * caption list, [2.0, 3.0] prompt with select type 13, and an empty list reads the scopes from
     * the database for the series alone.
     */
    private void matchEngCapacity(String seriesName, ArrayList<String> engCapacityList,
                                  List<CaptionTable> captionTableList, DbManager db) throws SdkException {
        if ((engCapacityList != null) && (engCapacityList.size() == 1)) {
            String engCapacity = engCapacityList.get(0);
            if (matchInfo != null) {
                matchInfo.setSeries(seriesName);
                matchInfo.setEngCapacity(engCapacity);
            }
            ArrayList<String> capacityScopeList = PathDBManager.getScopeList(captionTableList);
            matchScope(seriesName, engCapacity, capacityScopeList, captionTableList, db);
        } else if ((engCapacityList != null) && (engCapacityList.size() > 1)) {
            selectEngCapacity(seriesName, engCapacityList, db);
        } else {
            ArrayList<String> capacityScopeList = PathDBManager.getScopeList(seriesName, null, db);
            matchScope(seriesName, null, capacityScopeList, captionTableList, db);
        }
    }

    /**
     * Same rule for scopes. A single scope takes engine types from the in-memory caption list, and
     * an empty scope list queries engine types with scope null.
     */
    private void matchScope(String seriesName, String engCapacity,
                            ArrayList<String> scopeNameList, List<CaptionTable> captionTableList, DbManager db) throws SdkException {
        if ((scopeNameList != null) && (scopeNameList.size() == 1)) {
            String scopeName = scopeNameList.get(0);
            if (matchInfo != null) {
                matchInfo.setSeries(seriesName);
                matchInfo.setEngCapacity(engCapacity);
                matchInfo.setScope(scopeName);
            }
            ArrayList<String> engTypeList = PathDBManager.getEngTypeList(captionTableList);
            matchEngType(seriesName, engCapacity, scopeName, engTypeList, captionTableList, db);

        } else if ((scopeNameList != null) && (scopeNameList.size() > 1)) {
            selectScope(seriesName, engCapacity, scopeNameList, db);
        } else {
            ArrayList<String> engTypeList = PathDBManager.getEngTypeList(seriesName, engCapacity, null, db);
            matchEngType(seriesName, engCapacity, null, engTypeList, captionTableList, db);
        }
    }

    /**
     * Same rule for engine types. A single type takes reserve values from the in-memory caption
     * list, and none queries reserve values with engine type null.
     */
    private void matchEngType(String seriesName, String engCapacity, String scopeName, ArrayList<String> engTypeList, List<CaptionTable> captionTableList, DbManager db)
            throws SdkException {
        if ((engTypeList != null) && (engTypeList.size() == 1)) {
            String engType = engTypeList.get(0);
            if (matchInfo != null) {
                matchInfo.setSeries(seriesName);
                matchInfo.setEngCapacity(engCapacity);
                matchInfo.setScope(scopeName);
                matchInfo.setEngType(engType);
            }
            ArrayList<String> reserveValueList = PathDBManager.getReserveValueList(captionTableList);
            matchReserve(seriesName, engCapacity, scopeName, engType, reserveValueList, db);
        } else if ((engTypeList != null) && (engTypeList.size() > 1)) {
            selectEngType(seriesName, engCapacity, scopeName, engTypeList, db);
        } else {
            ArrayList<String> reserveValueList = PathDBManager.getReserveValueList(seriesName, engCapacity, scopeName, null, db);
            matchReserve(seriesName, engCapacity, scopeName, null, reserveValueList, db);
        }
    }

    /**
     * Last level of the rule. A single reserve value, or none (passed as null), selects one
     * caption table by all five keys and sends its paths. Several values prompt with select type
     * 16. If no table matches the keys, buildPathsForTable returns null and a null result is sent.
     */
    private void matchReserve(String seriesName, String engCapacity, String scopeName, String engType,
                              ArrayList<String> reserveValueList, DbManager db) throws SdkException {
        if ((reserveValueList != null) && (reserveValueList.size() == 1)) {
            String reserve = reserveValueList.get(0);
            if (matchInfo != null) {
                matchInfo.setSeries(seriesName);
                matchInfo.setEngCapacity(engCapacity);
                matchInfo.setScope(scopeName);
                matchInfo.setEngType(engType);
                matchInfo.setReserveValue(reserve);
            }
            CaptionTable captionTable = PathDBManager.getCaptionTable(seriesName, engCapacity, scopeName, engType, reserve, db);
            ActivatePathList activatePathList = buildPathsForTable(captionTable, db);
            sendResult(activatePathList, db);
        } else if ((reserveValueList != null) && (reserveValueList.size() > 1)) {
            selectReserve(seriesName, engCapacity, scopeName, engType, reserveValueList, db);
        } else {
            CaptionTable captionTable = PathDBManager.getCaptionTable(seriesName, engCapacity, scopeName, engType, null, db);
            ActivatePathList activatePathList = buildPathsForTable(captionTable, db);
            sendResult(activatePathList, db);
        }
    }


    /**
     * 保存CaptionTable信息
     */
    private void recordCaptionInfo(CaptionTable captionTable) {
        if (matchInfo != null && captionTable != null) {
            matchInfo.setModelNum(captionTable.getModelNum());
            matchInfo.setGroupNum(captionTable.getGroupNum());
        }
    }

    /**
     * 按缺省VIN码匹配原数据库的功能组GroupID
     */
    private void matchByDefaultVin(MatchPathInfo matchInfo, DbManager db) throws SdkException {
        String lastVin = null;
        if (matchInfo != null) {
            lastVin = matchInfo.getVin();
        }
        String vin = PathDBManager.matchBrandDefaultVin(country, brand, db);
        // An empty result is sent when the brand's default VIN equals the VIN already stored in
        // matchInfo or the VIN just matched, so that same VIN is not matched again. A different
        // default VIN is matched with isVci true. No default VIN at all falls back to the brand's
        // default caption list.
        if ((lastVin != null && lastVin.equals(vin)) || (vin != null && vin.equals(this.vin))) {
            // The same default VIN would go through matchByVin again and end up here again, so a
            // null result is sent instead.
            sendResult(null, db);
        } else if (vin != null) {
            // 有缺省VIN码的路由表，直接按缺省VIN查找功能列表
            matchWithVin(matchInfo, vin, country, brand, true);
        } else {
            // 无缺省VIN码的路由表，直接按缺省功能项查找功能列表
            matchByDefaultCaption(matchInfo, country, brand);
        }
    }

    /**
     * All paths share one new matchInfo. Its VIN, country, brand and model number end up holding
     * the last cache entry's values, while each path keeps its own model number. For example,
     * entries with vehicle numbers 5 and 7 give paths with model numbers 5 and 7, and matchInfo
     * ends with 7. A null list returns an empty list, not null.
     */
    private ActivatePathList scanCacheToPaths(List<ScanPathCacheInfo> cacheInfoList) {
        ActivatePathList activatePathList = new ActivatePathList();
        if (cacheInfoList != null) {
            matchInfo = new MatchPathInfo();
            for (ScanPathCacheInfo pathCacheInfo : cacheInfoList) {
                ActivateFunctionPath activateFunctionPath = new ActivateFunctionPath();
                activateFunctionPath.setCountry(pathCacheInfo.getCountry());
                activateFunctionPath.setBrand(pathCacheInfo.getBrand());

                matchInfo.setVin(pathCacheInfo.getVin());
                matchInfo.setCountry(pathCacheInfo.getCountry());
                matchInfo.setBrand(pathCacheInfo.getBrand());
                matchInfo.setModelNum(pathCacheInfo.getVehicleNumber());
                activateFunctionPath.setMatchPathInfo(matchInfo);
                activateFunctionPath.setCaption(pathCacheInfo.getSystemName());
                activateFunctionPath.setActionPath(pathCacheInfo.getVciPath());
                activateFunctionPath.setAttachment(pathCacheInfo.getAttachment());
                activateFunctionPath.setMaskCode(pathCacheInfo.getMaskCode());
                activateFunctionPath.setModelNum(String.valueOf(pathCacheInfo.getVehicleNumber()));
                activateFunctionPath.setModelName(pathCacheInfo.getSeries());
                activateFunctionPath.setScope(pathCacheInfo.getScope());
                activatePathList.add(activateFunctionPath);
            }
        }
        return activatePathList;
    }

    /**
     * 按缺省功能项，查找路由表中指定国别和品牌的功能列表
     */
    public void matchByDefaultCaption(final MatchPathInfo matchInfo, final String country, final String brand) {

        this.country = country;
        this.brand = brand;

        this.matchInfo = matchInfo;
        this.matchInfo.setCountry(country);
        this.matchInfo.setBrand(brand);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PathMatchPresenter.this.country == null || PathMatchPresenter.this.brand == null) {
                    sendResult(null, null);
                    return;
                }
                DbManager db = null;
                try {
                    // 查询激活功能缓存数据库
                    db = PathDBManager.getActivePathDb(PathMatchPresenter.this.country, PathMatchPresenter.this.brand);
                    ArrayList<CaptionTable> captionTableList = PathDBManager.getCaptionTableList(db);
                    matchFromCaptionList(captionTableList, db);
                } catch (SdkException e) {
                    e.printStackTrace();
                    sendError(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendError(db);
                } finally {
                    // 关闭数据库
                    PathDBManager.closeDb(db);
                }
            }
        });
    }

    /**
     * 按车辆文件号(也叫路由号)，查找路由表中指定国别和品牌的功能列表
     */
    public void matchByModelNum(final MatchPathInfo matchInfo,
                                final String country, final String brand,
                                final long modelNumber) {
        this.country = country;
        this.brand = brand;
        this.matchInfo = matchInfo;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PathMatchPresenter.this.country == null || PathMatchPresenter.this.brand == null) {
                    sendResult(null, null);
                    return;
                }
                DbManager db = null;
                try {
                    // 查询激活功能缓存数据库
                    db = PathDBManager.getActivePathDb(PathMatchPresenter.this.country, PathMatchPresenter.this.brand);
                    ArrayList<CaptionTable> captionTableList = PathDBManager.getCaptionTableList(modelNumber, db);
                    matchFromCaptionList(captionTableList, db);
                } catch (SdkException e) {
                    e.printStackTrace();
                    sendError(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendError(db);
                } finally {
                    // 关闭数据库
                    PathDBManager.closeDb(db);
                }
            }
        });
    }

    /**
     * 按车辆系列名称，查找路由表中指定国别和品牌的功能列表
     */
    public void matchBySeries(final MatchPathInfo matchInfo,
                              final String country, final String brand,
                              final String seriesName) {
        this.country = country;
        this.brand = brand;
        this.matchInfo = matchInfo;
        executor.execute(() -> matchByVehicleSeries(seriesName));
    }

    /**
     * 按车辆系列和排量名称，查找路由表中指定国别和品牌的功能列表
     */
    public void matchBySeriesAndCapacity(final MatchPathInfo matchInfo,
                                         final String country, final String brand,
                                         final String vehicleSeries, final String engineCapacity) {
        this.country = country;
        this.brand = brand;
        this.matchInfo = matchInfo;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PathMatchPresenter.this.country == null
                        || PathMatchPresenter.this.brand == null
                        || vehicleSeries == null) {
                    sendResult(null, null);
                    return;
                }
                DbManager db = null;
                try {
                    // 查询激活功能缓存数据库
                    db = PathDBManager.getActivePathDb(PathMatchPresenter.this.country, PathMatchPresenter.this.brand);
                    List<CaptionTable> captionTableList = PathDBManager.getCaptionTableList(vehicleSeries, engineCapacity, db);
                    ArrayList<String> capacityScopeList = PathDBManager.getScopeList(vehicleSeries, engineCapacity, db);
                    matchScope(vehicleSeries, engineCapacity, capacityScopeList, captionTableList, db);
                } catch (SdkException e) {
                    e.printStackTrace();
                    sendError(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendError(db);
                } finally {
                    // 关闭数据库
                    PathDBManager.closeDb(db);
                }
            }
        });
    }

    /**
     * 按车辆系列、排量和选择项名称，查找路由表中指定国别和品牌的功能列表
     */
    public void matchByScopeName(final MatchPathInfo matchInfo,
                                 final String country, final String brand,
                                 final String vehicleSeries, final String engineCapacity,
                                 final String capacityScope) {
        this.country = country;
        this.brand = brand;
        this.matchInfo = matchInfo;
        executor.execute(() -> matchByEngCapacityName(vehicleSeries, engineCapacity, capacityScope));
    }

    /**
     * 按车辆系列、排量、选择项名称和发动机类型名称，查找路由表中指定国别和品牌的功能列表
     */
    public void matchByEngTypeSelect(final MatchPathInfo matchInfo,
                                     final String country, final String brand,
                                     final String vehicleSeries, final String engineCapacity,
                                     final String capacityScope, final String engineType) {
        this.country = country;
        this.brand = brand;
        this.matchInfo = matchInfo;
        executor.execute(() -> matchByEngTypeName(vehicleSeries, engineCapacity, capacityScope, engineType));
    }

    /**
     * 按车辆系列、排量、选择项名称、发动机类型名称和保留值，查找路由表中指定国别和品牌的功能列表
     */
    public void matchByReserveSelect(final MatchPathInfo matchInfo,
                                     final String country, final String brand,
                                     final String vehicleSeries, final String engineCapacity,
                                     final String capacityScope, final String engineType,
                                     final String reserveValue) {
        this.country = country;
        this.brand = brand;
        executor.execute(() -> matchByReserveName(vehicleSeries, engineCapacity, capacityScope, engineType, reserveValue));
    }

    /**
     * 按VIN码，查找路由表中该VIN码对应的功能组，并返回该功能组包含的功能列表
     *
     * @param matchInfo  匹配信息
     * @param vin        车架号
     * @param isCDIVin   传给品牌路由查询的VIN类型标志
     * @param country    国别码
     * @param brand      品牌码
     */
    public void startMatch(MatchPathInfo matchInfo, final String vin,
                           final boolean isCDIVin, String country, String brand) {
        this.vin = vin;
        //demo模式提供特殊vin码查询
        if (VinUtils2.isValidCheckDigit(vin) && AppConfig.isDemoMode) {
            new DsResourceTestTableSystemPresenter().getReadTableSystem(vin, new IGetTestTableSystemCallback() {
                @Override
                public void getResourceTestTableFailure(String message) {
                    queueCountryBrandMatch(matchInfo, vin, isCDIVin, country, brand);
                }

                @Override
                public void getResourceTestTableResult(ActivatePathList activatePathList) {
                    if (activatePathList != null && activatePathList.size() > 0) {
                        sendResult(activatePathList, null);
                    } else {
                        queueCountryBrandMatch(matchInfo, vin, isCDIVin, country, brand);
                    }
                }
            });
        } else {
            queueCountryBrandMatch(matchInfo, vin, isCDIVin, country, brand);
        }
    }

    /**
     * 按国别码和品牌码，查找路由表中的功能列表
     */
    public void matchByCountryBrandOnly(String country, String brand) {
        MatchPathInfo matchInfo = new MatchPathInfo();
        matchByDefaultCaption(matchInfo, country, brand);
    }

    /**
     * Neither country nor brand is given, so the VIN's brand route alone must determine them.
     */
    public void matchByVinOnly(final String vin, final boolean isCDIVin) {
        MatchPathInfo matchInfo = new MatchPathInfo();
        this.startMatch(matchInfo, vin, isCDIVin, null, null);
    }

    /**
     * Keeps the current matchInfo; matchByGroupNum creates one if it is null.
     */
    public void matchByGroup(String country, String brand, final String groupNum) {
        this.country = country;
        this.brand = brand;
        executor.execute(() -> matchByGroupNum(groupNum));
    }

    /**
     * Resumes for select type 11 after the user picks a country and brand, then matches the VIN
     * with isVci false. The null check is followed by an assignment of the argument itself, so
     * matchInfo afterwards is whatever was passed in.
     */
    public void matchByCountryBrandList(MatchPathInfo matchInfo, String vin, String country, String brand) {
        this.country = country;
        this.brand = brand;
        if (matchInfo == null) {
            this.matchInfo = new MatchPathInfo();
        }
        this.matchInfo = matchInfo;
        matchWithVin(matchInfo, vin, this.country, this.brand, false);
    }

    /**
     * The fields are set before queueing so that matchByVin opens the database for this country
     * and brand; isVci is passed through as the VIN type flag for the group index lookup.
     */
    public void matchWithVin(MatchPathInfo matchInfo, String vin, final String country, final String brand, final boolean isVci) {
        this.vin = vin;
        this.country = country;
        this.brand = brand;
        this.matchInfo = matchInfo;
        executor.execute(() -> matchByVin(country, brand, isVci));
    }

    /**
     * Reuses the current matchInfo instead of a new record.
     */
    public void matchWithVinAndBrand(String vin, String country, String brand, boolean isCDIVin) {
        this.country = country;
        this.brand = brand;
        matchWithVin(matchInfo, vin, country, brand, isCDIVin);
    }

    /**
     * Resumes matching from a prompt the user answered. The prompt's VIN, country and brand first
     * replace the fields. A prompt marked for pre-activation collects paths for every listed
     * option through matchAsync. Otherwise the select type picks the entry point: 10 model number,
     * 11 country and brand, 12 to 16 the selection levels. Any other select type sends nothing. A
     * null argument sends a null result.
     */
    public void dispatchMatch(MatchPathInfo matchPathInfo) {
        if (matchPathInfo != null) {
            int pathType = matchPathInfo.getSelectType();
            vin = matchPathInfo.getVin();
            country = matchPathInfo.getCountry();
            brand = matchPathInfo.getBrand();
            String seriesName = matchPathInfo.getSeries();
            String engCapacity = matchPathInfo.getEngCapacity();
            String scope = matchPathInfo.getScope();
            String engType = matchPathInfo.getEngType();
            String reserve = matchPathInfo.getReserveValue();
            long modelNum = matchPathInfo.getModelNum();
            if (matchPathInfo.isActionPreActivate()) {
                matchAsync(matchPathInfo);
            } else {
                switch (pathType) {
                    case 12:
                        matchBySeries(matchPathInfo, country, brand, seriesName);
                        break;
                    case 13:
                        matchBySeriesAndCapacity(matchPathInfo, country, brand, seriesName, engCapacity);
                        break;
                    case 14:
                        matchByScopeName(matchPathInfo, country, brand, seriesName, engCapacity, scope);
                        break;
                    case 15:
                        matchByEngTypeSelect(matchPathInfo, country, brand, seriesName, engCapacity, scope, engType);
                        break;
                    case 16:
                        matchByReserveSelect(matchPathInfo, country, brand, seriesName, engCapacity, scope, engType, reserve);
                        break;
                    case 10:
                        matchByModelNum(matchPathInfo, country, brand, modelNum);
                        break;
                    case 11:
                        matchByCountryBrandList(matchPathInfo, vin, country, brand);
                        break;

                }
            }
        } else {
            sendResult(null, null);
        }
    }

    /**
     * Each call uses its own single-thread executor instead of the shared pool.
     */
    public void matchAsync(MatchPathInfo matchPath) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> matchBySelection(matchPath));
    }

    /**
     * 按选择框中列出的所有选项汇总CaptionTable，并返回它们的功能列表
     */
    private void matchBySelection(MatchPathInfo matchPathInfo) {
        if (matchPathInfo != null) {
            String country = matchPathInfo.getCountry();
            String brand = matchPathInfo.getBrand();
            int resultSize = matchPathInfo.getSelectType();
            ArrayList<String> seriesNameList = matchPathInfo.getSelectInfoList();
            String seriesName = matchPathInfo.getSeries();
            String engCapacity = matchPathInfo.getEngCapacity();
            String scope = matchPathInfo.getScope();
            String engType = matchPathInfo.getEngType();
            String reserveValue = matchPathInfo.getReserveValue();
            // An empty option list leaves nothing to collect, so a null result is sent.
            if (seriesNameList != null && seriesNameList.size() > 0) {
                DbManager db = PathDBManager.getActivePathDb(country, brand);
                List<CaptionTable> captionTables = new ArrayList<>();
                if (db != null) {
                    try {
                        for (String s : seriesNameList) {
                            // resultSize holds the prompt's select type and chooses which key the
                            // option replaces; once a key is replaced, the following options
                            // overwrite it again.
                            switch (resultSize) {
                                case 12:
                                    seriesName = s;
                                    break;
                                case 13:
                                    // 排量下有选择项时，逐个选择项取CaptionTable
                                    ArrayList<String> scopeList = PathDBManager.getScopeList(
                                            seriesName, s, db);
                                    if (scopeList != null && scopeList.size() > 0) {
                                        for (String s1 : scopeList) {
                                            CaptionTable table = PathDBManager.getCaptionTable(
                                                    seriesName, s, s1, engType, reserveValue, db);
                                            captionTables.add(table);
                                        }
                                        engCapacity = s;
                                        continue;
                                    }
                                    engCapacity = s;
                                    break;
                                case 14:
                                    scope = s;
                                    break;
                                case 15:
                                    engType = s;
                                    break;
                                case 16:
                                    reserveValue = s;
                                    break;
                                default:
                                    break;
                            }
                            // The table may be null when no row matches; buildPathsForTable
                            // returns null for it and matchCaptionTables skips it.
                            CaptionTable table = PathDBManager.getCaptionTable(seriesName, engCapacity, scope, engType, reserveValue, db);
                            captionTables.add(table);
                        }
                    } catch (SdkException e) {
                        PathDBManager.closeDb(db);
                        e.printStackTrace();
                    } catch (Exception e) {
                        PathDBManager.closeDb(db);
                        e.printStackTrace();
                    }
                }
                // Also runs after an exception, with the partial list; the database was already
                // closed in that case.
                matchCaptionTables(captionTables, db);
            } else {
                sendResult(null, null);
            }
        } else {
            sendResult(null, null);
        }
    }

    /**
     * Vinc route: the route menu table for the country and brand gives a VDS, the VDS index gives
     * a system code, and that code gives one VCI path row, which becomes a one-entry list. If the
     * index or the path row is missing, null is sent. An empty VIN falls back to listing the
     * brand's default captions.
     */
    private void matchByVincTable() {
        if (TextUtils.isEmpty(vin)) {
            PathDBManager.closeDb(null);
            matchByCountryBrandOnly(this.country, this.brand);
            return;
        }
        DbManager activePathDb = null;
        ActivatePathList activatePathList = null;
        try {
            activePathDb = PathDBManager.getActivePathDb(this.country, this.brand);
            if (activePathDb != null) {
                VincRouteMenuTable surrPathTable = PathDBManager.getVincRouteMenuTable(this.country, this.brand, activePathDb);
                if (surrPathTable != null) {
                    VincVdsIndex vincVdsIndex = PathDBManager.getVincVdsIndexTable(surrPathTable.getVds(), activePathDb);
                    if (vincVdsIndex != null) {
                        VincVciPathTable vincVciPathTable = PathDBManager.vincGetVciPathTable(vincVdsIndex.getSystem_code(), activePathDb);
                        if (vincVciPathTable != null) {
                            activatePathList = buildVincPath(surrPathTable, vincVdsIndex, vincVciPathTable);
                        }
                    }
                    sendResult(activatePathList, activePathDb);
                } else {
                    sendResult(null, activePathDb);
                }
            } else {
                sendResult(null, null);
            }
        } catch (SdkException e) {
            e.printStackTrace();
            sendError(activePathDb);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(activePathDb);
        } finally {
            PathDBManager.closeDb(activePathDb);
        }
    }

    /**
     * Resolves the VIN through the vinc tables with no country or brand given, so the brand route
     * decides them.
     */
    public void matchByVinTable(final String vin, final boolean isVci) {
        this.vin = vin;
        MatchPathInfo matchPathInfo = new MatchPathInfo();
        queueVincMatch(matchPathInfo, vin, isVci, null, null);
    }

    /**
     * matchInfo is replaced before queueing because the resolver writes the VIN, country and brand
     * into the field.
     */
    private void queueVincMatch(MatchPathInfo info, String vin, boolean isCdi, String countryName, String countryBrand) {
        if (info == null) {
            matchInfo = new MatchPathInfo();
        } else {
            matchInfo = info;
        }
        executor.execute(() -> matchByCountryBrandVinc(countryBrand, countryName, info, isCdi, vin));
    }
    /**
     * Sets the fields that matchByVincTable reads and queues it; isCdi is not used by this route.
     */
    public void matchVinCountryBrand(final MatchPathInfo matchInfo, final String vin, final String countryName,
                                     final String countryBrand, final boolean isCdi) {
        this.vin = vin;
        this.country = countryName;
        this.brand = countryBrand;
        this.matchInfo = matchInfo;
        executor.execute(() -> matchByVincTable());
    }

    /**
     * Held under the PathDBManager.class lock. The brand route comes from this.vin, not the vin
     * argument. The cases are tried in order. A route with a nonzero model number is resolved from
     * the original caption tables. An explicit country and brand (or ones from info) go to
     * matchWithVin. Otherwise the route's country and brand JSON is used: with one candidate,
     * sourceType IMS_HJG asks the user and the others use the vinc table route; with several, the
     * first whose brand equals the known brand is used, and if none matches the user is asked. In
     * every remaining case a null result is sent.
     */
    private void matchByCountryBrandVinc(String countryBrand, String countryName, MatchPathInfo info, boolean isCdi, String vin) {
        synchronized (PathDBManager.class) {
            String brand, country;
            if (TextUtils.isEmpty(countryBrand) || TextUtils.isEmpty(countryName)) {
                if (info != null) {
                    brand = info.getBrand();
                    country = info.getCountry();
                } else {
                    country = null;
                    brand = null;
                }
            } else {
                country = countryName;
                brand = countryBrand;
            }
            BrandRoute matchBrandRoute;
            if (isCdi) {
                matchBrandRoute = PathDBManager.getBrandRoute(this.vin, isCdi);
            } else {
                matchBrandRoute = PathDBManager.getBrandRoute(this.vin);
            }
            if ((matchBrandRoute != null) && (matchBrandRoute.getModelNum() != 0)) {
                matchByBrandRoute(matchBrandRoute);
            } else if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(country)) {
                matchInfo.setVin(this.vin);
                matchInfo.setCountry(country);
                matchInfo.setBrand(brand);
                matchWithVin(matchInfo, this.vin, country, brand, isCdi);
            } else if (matchBrandRoute != null) {
                ArrayList<CountryAndBrandInfo> countryAndBrandInfoList = GsonUtils.
                        jsonToArrayList(matchBrandRoute.getCountryBrandJson(), CountryAndBrandInfo.class);
                if (countryAndBrandInfoList != null && countryAndBrandInfoList.size() == 1) {
                    if (TextUtils.equals("IMS_HJG", sourceType)) {
                        askCountryBrandChoice(countryAndBrandInfoList);
                    } else {
                        CountryAndBrandInfo candidate = countryAndBrandInfoList.get(0);
                        matchInfo.setVin(this.vin);
                        matchInfo.setCountry(candidate.getCountry());
                        matchInfo.setBrand(candidate.getBrand());
                        matchVinCountryBrand(matchInfo, this.vin, candidate.getCountry(), candidate.getBrand(), isCdi);
                    }
                } else if (countryAndBrandInfoList != null && countryAndBrandInfoList.size() > 1) {
                    if (brand != null) {
                        CountryAndBrandInfo findInfo = null;
                        for (CountryAndBrandInfo tmpInfo : countryAndBrandInfoList) {
                            if (brand.equals(tmpInfo.getBrand())) {
                                findInfo = tmpInfo;
                                break;
                            }
                        }
                        if (findInfo != null) {
                            // This branch passes the info argument and the vin argument, not the
                            // matchInfo field and this.vin.
                            matchWithVin(info, vin, findInfo.getCountry(), findInfo.getBrand(), isCdi);
                        } else {
                            askCountryBrandChoice(countryAndBrandInfoList);
                        }
                    } else {
                        askCountryBrandChoice(countryAndBrandInfoList);
                    }
                } else {
                    sendResult(null, null);
                }
            } else {
                sendResult(null, null);
            }
        }
    }

    /**
     * Same preparation as queueVincMatch, but the queued resolver is matchByCountryBrand, which
     * ends in the original caption tables instead of the vinc tables.
     */
    private void queueCountryBrandMatch(MatchPathInfo info, String vin, boolean isCdi, String countryName, String countryBrand) {
        if (info == null) {
            matchInfo = new MatchPathInfo();
        } else {
            matchInfo = info;
        }
        executor.execute(() -> matchByCountryBrand(countryBrand, countryName, info, isCdi, vin));
    }

    // 通过车架号信息确定唯一品牌后匹配，无法确定时在UI界面选择
    private void matchByCountryBrand(String countryBrand, String countryName, MatchPathInfo info, boolean isCdi, String vin) {
        synchronized (PathDBManager.class) {
            String brand, country;
            if (TextUtils.isEmpty(countryBrand) || TextUtils.isEmpty(countryName)) {
                if (info != null) {
                    brand = info.getBrand();
                    country = info.getCountry();
                } else {
                    country = null;
                    brand = null;
                }
            } else {
                country = countryName;
                brand = countryBrand;
            }
            BrandRoute matchBrandRoute;
            if (isCdi) {
                matchBrandRoute = PathDBManager.getBrandRoute(this.vin, isCdi);
            } else {
                matchBrandRoute = PathDBManager.getBrandRoute(this.vin);
            }
            List<ScanPathCacheInfo> cacheInfoList = null;
            if (AppConfig.isOfflineMode) {
                // The cache lookup uses the raw countryName and countryBrand arguments, which may
                // be null, rather than the values taken from info.
                cacheInfoList = VciDBManager.getScanPathCacheInfo(this.vin, countryName, countryBrand);
            }
            // The cache is used unless sourceType equals one of the five listed values, and only
            // when it returned at least one entry.
            if (!TextUtils.equals("IMS_HJG_S", sourceType) && !TextUtils.equals("IMS_HJG", sourceType)
                    && !TextUtils.equals("IMS_HJG_PHONE", sourceType) && !TextUtils.equals("IMS_D60", sourceType)
                    && !TextUtils.equals("IMS_D100", sourceType) && cacheInfoList != null && cacheInfoList.size() > 0) {
                ActivatePathList activatePathList = scanCacheToPaths(cacheInfoList);
                sendResult(activatePathList, null);
            } else if ((matchBrandRoute != null) && (matchBrandRoute.getModelNum() != 0)) {
                matchByBrandRoute(matchBrandRoute);
            } else if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(country)) {
                matchInfo.setVin(this.vin);
                matchInfo.setCountry(country);
                matchInfo.setBrand(brand);
                matchWithVin(matchInfo, this.vin, country, brand, isCdi);
            } else if (matchBrandRoute != null) {
                ArrayList<CountryAndBrandInfo> countryAndBrandInfoList = GsonUtils.
                        jsonToArrayList(matchBrandRoute.getCountryBrandJson(), CountryAndBrandInfo.class);
                if (countryAndBrandInfoList != null && countryAndBrandInfoList.size() == 1) {
                    CountryAndBrandInfo candidate = countryAndBrandInfoList.get(0);
                    matchInfo.setVin(this.vin);
                    matchInfo.setCountry(candidate.getCountry());
                    matchInfo.setBrand(candidate.getBrand());
                    matchWithVin(matchInfo, this.vin, candidate.getCountry(), candidate.getBrand(), isCdi);
                } else if (countryAndBrandInfoList != null && countryAndBrandInfoList.size() > 1) {
                    if (brand != null) {
                        CountryAndBrandInfo findInfo = null;
                        for (CountryAndBrandInfo tmpInfo : countryAndBrandInfoList) {
                            if (brand.equals(tmpInfo.getBrand())) {
                                findInfo = tmpInfo;
                                break;
                            }
                        }
                        if (findInfo != null) {
                            matchWithVin(info, vin, findInfo.getCountry(), findInfo.getBrand(), isCdi);
                        } else {
                            askCountryBrandChoice(countryAndBrandInfoList);
                        }
                    } else {
                        askCountryBrandChoice(countryAndBrandInfoList);
                    }
                } else {
                    sendResult(null, null);
                }
            } else {
                sendResult(null, null);
            }
        }
    }

    /**
     * Looks up paths for one system code in the given country and brand database.
     */
    public void matchVincSystem(final String systemCode, final String countryName, final String countryBrand) {
        executor.execute(() -> matchVincVciPath(countryName, countryBrand, systemCode));
    }

    /**
     * The database is opened from the arguments, not the fields. The result has one path for the
     * system code, or null when no row exists.
     */
    private void matchVincVciPath(String countryName, String countryBrand, String systemCode) {
        DbManager activePathDb = null;

        try {
            activePathDb = PathDBManager.getActivePathDb(countryName, countryBrand);
            VincVciPathTable vincVciPathTable = PathDBManager.vincGetVciPathTable(systemCode, activePathDb);
            if (vincVciPathTable != null) {
                ActivatePathList activatePathList = buildVincPathFromTable(countryName, countryBrand, vincVciPathTable);
                sendResult(activatePathList, activePathDb);
            } else {
                sendResult(null, activePathDb);
            }
        } catch (SdkException e) {
            e.printStackTrace();
            sendError(activePathDb);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(activePathDb);
        } finally {
            PathDBManager.closeDb(activePathDb);
        }
    }

    /**
     * Builds a one-entry list from the VCI path row, labelled with the country, brand and
     * matchInfo fields. It returns null if any input is null.
     */
    private ActivatePathList buildVincPath(VincRouteMenuTable routeMenuTable, VincVdsIndex vdsIndex, VincVciPathTable vciPathTable) {

        if (routeMenuTable != null && vdsIndex != null && vciPathTable != null) {
            ActivatePathList activatePathList = new ActivatePathList();
            ActivateFunctionPath activateFunctionPath = new ActivateFunctionPath();
            activateFunctionPath.setCountry(country);
            activateFunctionPath.setBrand(brand);
            activateFunctionPath.setMatchPathInfo(matchInfo);
            activateFunctionPath.setCaption(vciPathTable.getSystem_name());
            activateFunctionPath.setActionPath(vciPathTable.getVci_path());
            activateFunctionPath.setAttachment(vciPathTable.getAttachment());
            activatePathList.add(activateFunctionPath);
            return activatePathList;
        } else {
            return null;
        }
    }

    /**
     * Like buildVincPath, but labelled with the given country and brand and without a matchInfo
     * link.
     */
    private ActivatePathList buildVincPathFromTable(String countryName, String countryBrand, VincVciPathTable vciPathTable) {
        ActivatePathList activatePathList = new ActivatePathList();
        ActivateFunctionPath functionPath = new ActivateFunctionPath();
        functionPath.setCountry(countryName);
        functionPath.setBrand(countryBrand);
        functionPath.setMatchPathInfo(null);
        functionPath.setCaption(vciPathTable.getSystem_name());
        functionPath.setActionPath(vciPathTable.getVci_path());
        functionPath.setAttachment(vciPathTable.getAttachment());
        activatePathList.add(functionPath);
        return activatePathList;
    }

    /**
     * 根据系列名称数量进行后续处理：唯一则继续匹配排量，多个则弹出选择框
     */
    private void matchSeriesNames(ArrayList<String> seriesNameList,
                                  ArrayList<CaptionTable> captionTableList, DbManager db)
            throws SdkException {
        if ((seriesNameList != null) && (seriesNameList.size() == 1)) {
            String seriesName = seriesNameList.get(0);
            ArrayList<String> engCapacityList = PathDBManager.getEngCapacityList(captionTableList);
            if (matchInfo != null) {
                matchInfo.setSeries(seriesName);
            }
            matchEngCapacity(seriesName, engCapacityList, captionTableList, db);
        } else if ((seriesNameList != null) && (seriesNameList.size() > 1)) {
            selectSeries(seriesNameList, db);
        } else {
            sendResult(null, db);
        }
    }

    /**
     * 根据 CaptionTable 和激活路径表构造功能列表
     */
    private ActivatePathList buildActivePaths(CaptionTable captionTable,
                                              List<ActivePathTable> activePathList) {
        if (activePathList != null && captionTable != null) {
            recordCaptionInfo(captionTable);
            ActivatePathList pathList = new ActivatePathList();
            for (ActivePathTable activePathTable : activePathList) {
                ActivateFunctionPath activateFunctionPath = new ActivateFunctionPath();
                activateFunctionPath.setCountry(country);
                activateFunctionPath.setBrand(brand);
                activateFunctionPath.setMatchPathInfo(matchInfo);

                activateFunctionPath.setCaption(activePathTable.getSystemName());
                activateFunctionPath.setActionPath(activePathTable.getVciPath());
                activateFunctionPath.setAttachment(activePathTable.getAttachment());
                activateFunctionPath.setMaskCode(activePathTable.getMaskCode());
                activateFunctionPath.setSecureId(activePathTable.getSecure());
                activateFunctionPath.setModelNum(String.valueOf(captionTable.getModelNum()));
                activateFunctionPath.setModelName(captionTable.getSeries());
                activateFunctionPath.setGroupNum(captionTable.getGroupNum());
                activateFunctionPath.setScope(captionTable.getScope());
                activateFunctionPath.setEngCapacity(captionTable.getEngCapacity());
                activateFunctionPath.setEngType(captionTable.getEngType());
                activateFunctionPath.setReserveValue(captionTable.getReserveValue());
                pathList.add(activateFunctionPath);
            }
            return pathList;
        }
        return null;
    }

    /**
     * 根据 CaptionTable 和扩展路径信息构造功能列表
     */
    private ActivatePathList buildExtendPaths(CaptionTable captionTable,
                                              List<ExtendPathInfo> extendPathList) {
        ActivatePathList pathList = new ActivatePathList();
        if (extendPathList != null && captionTable != null) {
            for (ExtendPathInfo extendPathInfo : extendPathList) {
                ActivateFunctionPath activateFunctionPath = new ActivateFunctionPath();
                activateFunctionPath.setCountry(country);
                activateFunctionPath.setBrand(brand);
                activateFunctionPath.setMatchPathInfo(matchInfo);

                activateFunctionPath.setCaption(extendPathInfo.getSystemName());
                activateFunctionPath.setActionPath(extendPathInfo.getVciPath());
                activateFunctionPath.setAttachment(extendPathInfo.getAttachment());
                activateFunctionPath.setMaskCode(extendPathInfo.getMaskCode());
                activateFunctionPath.setModelNum(String.valueOf(captionTable.getModelNum()));
                activateFunctionPath.setModelName(captionTable.getSeries());
                activateFunctionPath.setGroupNum(captionTable.getGroupNum());
                activateFunctionPath.setScope(captionTable.getScope());
                pathList.add(activateFunctionPath);
            }
        }
        return pathList;
    }

    /**
     * Final result (message what 2). The database is closed before posting so that nothing holds
     * it while the view handles the result. Nothing is posted when there is no view.
     */
    private void sendResult(final ActivatePathList pathList,
                            DbManager db) {
        PathDBManager.closeDb(db);
        if (view != null) {
            Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = pathList;
            handler.sendMessage(message);
        }
    }

    /**
     * Error outcome (message what 0) with a fixed message text; the details of the exception are
     * only printed by the callers.
     */
    private void sendError(DbManager db) {
        PathDBManager.closeDb(db);
        if (view != null) {
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = "数据错误，请重试！";
            handler.sendMessage(message);
        }
    }

    // 0: 错误信息, 1: 需要用户选择, 2: 匹配结果
    private static class MatchHandler extends WeakRefHandler<PathMatchPresenter> {
        /**
         * The presenter is read once, when the handler is constructed, and used for every later
         * message.
         */
        private final PathMatchPresenter presenter = getRef();

        MatchHandler(PathMatchPresenter presenter) {
            super(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String error = (String) msg.obj;
                    if (presenter.view != null) {
                        presenter.view.matchPathError(error);
                    }
                    break;
                case 1:
                    MatchPathInfo pathInfo = (MatchPathInfo) msg.obj;
                    if (presenter.view != null) {
                        presenter.view.chooseMatchInfo(pathInfo);
                    }
                    break;
                // The current country, brand and matchInfo are stamped onto the list when the
                // message is handled, not when it was posted, so a later entry point can change
                // them in between. A null list reaches the view unchanged.
                case 2:
                    ActivatePathList pathList = (ActivatePathList) msg.obj;
                    if (pathList != null) {
                        pathList.setMatchPathInfo(presenter.matchInfo);
                        pathList.setCountry(presenter.country);
                        pathList.setBrand(presenter.brand);
                    }
                    if (presenter.view != null) {
                        presenter.view.matchPathResult(pathList);
                    }
                    break;

            }
        }
    }

}
