package com.zenravia.modules.edit;

import com.rensadex.users.User;

import java.util.HashMap;
import java.util.Map;

/**
 *  EditLockRegistry records which user is editing which path, so that two
 * users do not edit the same page at once.  Locks are kept in memory.
 */
public class EditLockRegistry {

    /**
     *  Maps a path to the User holding its lock.
     */
    protected Map fieldLocks = new HashMap();

    /**
     * @return the user holding the lock on the path, or null
     */
    public synchronized User getLockOwner(String inPath) {
        return (User) fieldLocks.get(inPath);
    }

    /**
     * @return true if the path is not locked, or is locked by the same user
     */
    public synchronized boolean canLock(String inPath, User inUser) {
        User owner = getLockOwner(inPath);
        return owner == null || owner.getUserName().equals(inUser.getUserName());
    }

    /**
     *  Locks the path for the user, replacing any lock already held.
     */
    public synchronized void lockPath(String inPath, User inUser) {
        fieldLocks.put(inPath, inUser);
    }

    /**
     *  Releases the lock on the path.
     */
    public synchronized void releaseLock(String inPath) {
        fieldLocks.remove(inPath);
    }
}
