/*
 * Assembles a DbManager configuration for the data-stream database and opens it through
 * DatabaseOpener.
 */
package com.jallalor.mds.sdk.datastream;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.DatabaseOpener;
import com.jallalor.mds.sdk.database.DbManager;

import java.io.File;

/**
 * 数据流数据库工厂类
 */
public class DatabaseFactory {
    /**
     * 根据配置打开数据库
     *
     * @param config 数据库配置
     * @return 数据库管理器
     */
    public static DbManager openWithConfig(DbManager.DatabaseConfig config) {
        return DatabaseOpener.open(config);
    }

    /**
     * 创建数据流数据库
     *
     * @param dbName   数据库名称
     * @param password 数据库密码
     * @return 数据库管理器
     */
    public static DbManager createDatabase(String dbName, String password) {
        // The directory is fixed: the customer directory, then the data-stream database name, then
        // a trailing separator. The caller's dbName only becomes the config name.
        String dbDir = StoragePaths.customerDir + StoragePaths.dataStreamDbName + File.separator;
        File fileDir = new File(dbDir);
        DbManager.DatabaseConfig config = new DbManager.DatabaseConfig();
        config.setName(dbName);
        // Every database opened here gets version 1.
        config.setVersion(1);
        config.setPassword(password);
        config.setDirectory(fileDir);
        return openWithConfig(config);
    }
}
