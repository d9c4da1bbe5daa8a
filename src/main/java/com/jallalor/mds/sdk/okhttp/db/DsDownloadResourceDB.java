/*
 * Persists download progress records and vehicle diagnostic resource records, including ignored
 * ones, in one SQLite-style database file under the download directory. Every public method that
 * touches the database locks on the class object, obtains a DbManager for the file path, does one
 * operation and closes the manager in a finally block, so no connection is held between calls.
 * Failures are printed and swallowed, so callers get no error signal: saves and deletes silently
 * do nothing, and queries return an empty list. getDsDiagnoseResourceVersionList builds on the
 * resource query to turn stored records into upload requests.
 */
package com.jallalor.mds.sdk.okhttp.db;

import android.text.TextUtils;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.database.query.condition.QueryCondition;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.bean.DsDiagnoseResourceIgnoreInfo;
import com.jallalor.mds.sdk.vin.bean.DsDiagnoseResourceInfo;
import com.jallalor.mds.sdk.vin.bean.UploadDiagnoseInfoRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DsDownloadResourceDB {
	private static DsDownloadResourceDB mInstance;

	/**下载资源存储DB名称*/
	public static final String DOWNLOAD_RESOURCE_DB_NAME = "DownloadFinish.db";

	/**进度信息表*/
	public static final String TABLE_PROGRESS_INFO = "progress";

	/**资源信息表*/
	public static final String TABLE_DS_RESOURCE_INFO = "resource_info";

	/**忽略资源信息表*/
	public static final String TABLE_DS_RESOURCE_IGNORE_INFO = "resource_ignore_info";

	public static DbManager getResourceDownloadDb() {
		// The manager is always opened on the path from getResourceDownloadDbPath, so every method
		// in this class reads and writes the same file.
		return com.jallalor.mds.sdk.vin.DBUtils.getManager(getResourceDownloadDbPath(), "");
	}

	public static String getResourceDownloadDbPath() {
		// No separator is inserted between downloadDir and "DB", so downloadDir is expected to end
		// with one; a downloadDir of "/sd/Download/" gives "/sd/Download/DB/DownloadFinish.db".
		return StoragePaths.downloadDir + "DB" + File.separator + DOWNLOAD_RESOURCE_DB_NAME;
	}

	/**
	 * @desc 插入或更新下载进度信息
	 */
	public static void saveDsDownloadProgress(Progress progress) {
		// Locking on the class object serializes this method with every other database method
		// here, so two threads never hold managers on the file at once.
		synchronized (DsDownloadResourceDB.class) {
			DbManager dbManager = getResourceDownloadDb();
			if (dbManager != null && progress != null) {
				try {
					dbManager.save(progress);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// If the first save throws, the whole Progress table is emptied before
						// retrying, so every other stored progress row is lost and only this one
						// survives.
						dbManager.clearTable(Progress.class);
						dbManager.save(progress);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} finally {
					try {
						// Closing in finally releases the manager whether the save, the fallback
						// or neither succeeded; the same close pattern ends every database method
						// below.
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * @desc 删除下载进度信息
	 */
	public static void deleteDsDownloadProgress(Progress progress) {
		synchronized (DsDownloadResourceDB.class) {
			DbManager dbManager = getResourceDownloadDb();
			if (dbManager != null && progress != null) {
				try {
					dbManager.delete(progress);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * @desc 获取下载进度相关信息列表
	 */
	public static List<Progress> getDsDownloadProgressList() {
		synchronized (DsDownloadResourceDB.class) {
			// The list is created before the database is touched, so callers get an empty list,
			// never null, when the manager is null or the query fails.
			List<Progress> progresses = new ArrayList<Progress>();
			DbManager dbManager = getResourceDownloadDb();
			if (dbManager != null) {
				try {
					List<Progress> tmpList = dbManager.queryAll(Progress.class);
					if (tmpList != null) {
						progresses.addAll(tmpList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return progresses;
		}
	}

	/**
	 * @desc 插入或更新选中车系的资源信息
	 */
	public static void saveDsDiagnoseResourceInfo(DsDiagnoseResourceInfo info) {
		synchronized (DsDownloadResourceDB.class) {
			DbManager dbManager = getResourceDownloadDb();
			if (dbManager != null && info != null) {
				try {
					dbManager.save(info);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * @desc 插入或更新选中车系的忽略资源信息
	 */
	public static void saveDsDiagnoseResourceIgnoreInfo(DsDiagnoseResourceIgnoreInfo info) {
		synchronized (DsDownloadResourceDB.class) {
			DbManager dbManager = getResourceDownloadDb();
			if (dbManager != null && info != null) {
				try {
					dbManager.save(info);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * @desc 插入或更新车系的资源信息
	 */
	public static void saveDsDiagnoseResourceInfoList(List<DsDiagnoseResourceInfo> infolist) {
		synchronized (DsDownloadResourceDB.class) {
			DbManager dbManager = getResourceDownloadDb();
			// A null or empty list skips the database entirely and nothing is opened.
			if (dbManager != null && infolist != null && infolist.size() > 0) {
				try {
					for (DsDiagnoseResourceInfo info : infolist) {
						dbManager.save(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// On any failure mid-loop the table is cleared and the full list re-saved,
						// so rows saved before the failure are written again and rows not in this
						// list are dropped; for a list of three failing on the second, the table
						// ends with just those three.
						dbManager.clearTable(DsDiagnoseResourceInfo.class);
						for (DsDiagnoseResourceInfo info : infolist) {
							dbManager.save(info);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} finally {
					try {
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void removeDsDiagnoseResourceInfo(DsDiagnoseResourceInfo info) {
		synchronized (DsDownloadResourceDB.class) {
			DbManager dbManager = getResourceDownloadDb();
			if (dbManager != null && info != null) {
				try {
					dbManager.delete(info);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void clearDsDiagnoseResourceIgnoreInfo() {
		synchronized (DsDownloadResourceDB.class) {
			DbManager dbManager = getResourceDownloadDb();
			try {
				// Every ignored-resource row is removed in one call, with no filter.
				dbManager.clearTable(DsDiagnoseResourceIgnoreInfo.class);
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				try {
					dbManager.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void removeDsDiagnoseResourceInfoByBrand(String country, String brand) {
		synchronized (DsDownloadResourceDB.class) {
			DbManager dbManager = getResourceDownloadDb();
			// A null or empty country or brand makes the call a no-op, which avoids building a
			// condition that could match too many rows.
			if (dbManager != null && !TextUtils.isEmpty(country) && !TextUtils.isEmpty(brand)) {
				try {
					// The condition is country = value AND brand = value, so only records matching
					// both are deleted; ("CN", "X") leaves ("CN", "Y") rows in place.
					QueryCondition condition = QueryCondition.create("country", "=", country);
					condition.and("brand", "=", brand);
					dbManager.deleteByCondition(DsDiagnoseResourceInfo.class, condition);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void removeDsDiagnoseResourceInfoByTag(String tag) {
		synchronized (DsDownloadResourceDB.class) {
			DbManager dbManager = getResourceDownloadDb();
			if (dbManager != null && !TextUtils.isEmpty(tag)) {
				try {
					// An empty or null tag is rejected by the check above, so deleteByTag only
					// ever receives a non-empty tag.
					dbManager.deleteByTag(DsDiagnoseResourceInfo.class, tag);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * @desc 获取车系的资源信息列表
	 */
	public static List<DsDiagnoseResourceInfo> getDsDiagnoseResourceInfoList() {
		synchronized (DsDownloadResourceDB.class) {
			List<DsDiagnoseResourceInfo> resList = new ArrayList<>();
			DbManager dbManager = getResourceDownloadDb();
			if (dbManager != null) {
				try {
					List<DsDiagnoseResourceInfo> tmpList = dbManager.queryAll(DsDiagnoseResourceInfo.class);
					if (tmpList != null) {
						resList.addAll(tmpList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return resList;
		}
	}

	/**
	 * @desc 获取车系的下载忽略列表
	 */
	public static List<DsDiagnoseResourceIgnoreInfo> getDsDiagnoseResourceInfoIgnoreList() {
		synchronized (DsDownloadResourceDB.class) {
			List<DsDiagnoseResourceIgnoreInfo> resList = new ArrayList<>();
			DbManager dbManager = getResourceDownloadDb();
			if (dbManager != null) {
				try {
					// Like the other query methods, this copies the result into a new list, so the
					// caller's list is unaffected by a null result from queryAll.
					List<DsDiagnoseResourceIgnoreInfo> tmpList = dbManager.queryAll(DsDiagnoseResourceIgnoreInfo.class);
					if (tmpList != null) {
						resList.addAll(tmpList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						dbManager.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return resList;
		}
	}

	/**
	 * @desc 获取车系资源的版本信息列表
	 */
	public static List<UploadDiagnoseInfoRequest> getDsDiagnoseResourceVersionList() {
		// This method takes no lock itself; the lock is taken inside
		// getDsDiagnoseResourceInfoList, and the mapping below runs on the returned copy.
		List<UploadDiagnoseInfoRequest> requests = new ArrayList<>();
		List<DsDiagnoseResourceInfo> resList = getDsDiagnoseResourceInfoList();
		if (resList.size() > 0) {
			for (DsDiagnoseResourceInfo info : resList) {
				UploadDiagnoseInfoRequest request = new UploadDiagnoseInfoRequest();
				// Each stored record becomes one request carrying its version as maxver and its
				// country and brand, so two stored records yield two requests in query order.
				request.setMaxver(info.getVersion());
				request.setEnCountry(info.getCountry());
				request.setEnBrand(info.getBrand());
				requests.add(request);
			}
		}
		return requests;
	}

}
