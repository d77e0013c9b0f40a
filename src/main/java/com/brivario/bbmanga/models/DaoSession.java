/*
 * Holds one DAO per entity, each built on its own copy of the master's config, so identity caches
 * belong to this session. Callers get DAOs through the getters and can empty all three caches at
 * once with clear.
 */
package com.brivario.bbmanga.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session over the three DAOs, in the form greenDAO 3 generates.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig iChapterDaoConfig;
    private final DaoConfig iHistoryDaoConfig;
    private final DaoConfig iMangaDaoConfig;

    private final IChapterDao iChapterDao;
    private final IHistoryDao iHistoryDao;
    private final IMangaDao iMangaDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone gives this session its own config, and initIdentityScope then attaches a fresh
        // cache of the requested type, so sessions do not share cached entities.
        iChapterDaoConfig = daoConfigMap.get(IChapterDao.class).clone();
        iChapterDaoConfig.initIdentityScope(type);

        iHistoryDaoConfig = daoConfigMap.get(IHistoryDao.class).clone();
        iHistoryDaoConfig.initIdentityScope(type);

        iMangaDaoConfig = daoConfigMap.get(IMangaDao.class).clone();
        iMangaDaoConfig.initIdentityScope(type);

        iChapterDao = new IChapterDao(iChapterDaoConfig, this);
        iHistoryDao = new IHistoryDao(iHistoryDaoConfig, this);
        iMangaDao = new IMangaDao(iMangaDaoConfig, this);

        // Registering by entity class lets the base session's generic insert, load and delete find
        // the right DAO.
        registerDao(IChapter.class, iChapterDao);
        registerDao(IHistory.class, iHistoryDao);
        registerDao(IManga.class, iMangaDao);
    }

    /**
     * Only the caches are emptied; rows stay in the database, and later loads read them afresh.
     */
    public void clear() {
        iChapterDaoConfig.clearIdentityScope();
        iHistoryDaoConfig.clearIdentityScope();
        iMangaDaoConfig.clearIdentityScope();
    }

    public IChapterDao getIChapterDao() {
        return iChapterDao;
    }

    public IHistoryDao getIHistoryDao() {
        return iHistoryDao;
    }

    public IMangaDao getIMangaDao() {
        return iMangaDao;
    }
}
