package com.zenravia.modules.soapserver;

import com.zenravia.WSPException;
import com.zenravia.modules.soapcommon.NoSuchRepositoryException;
import com.zenravia.modules.soapcommon.ReadOnlyRepositoryException;
import com.zenravia.modules.soapcommon.WSPPublishingService;

import org.syrator.Repository;
import org.syrator.SiteContext;

/**
 * WSPPublishingServiceImpl is the implementation of the 
 * {@link WSPPublishingService WSPPublishingService} interface.  In addition to 
 * the methods that must be implemented to support the WSPPublishingService 
 * interface, it provides a static method for setting the site context.  The site 
 * context must be set before using the implementation. 
 *
 */
public class WSPPublishingServiceImpl 
        implements WSPPublishingService {

    //=========================================================================
    
    protected static SiteContext fieldSiteContext;
    
    //=========================================================================
    
    /** Set the SiteContext object that will be used when serving requests. */
    public static void setSiteContext(SiteContext inSiteContext) {
        fieldSiteContext = inSiteContext;
    }
    
    //=========================================================================
    
    /**
     * Retrieve the contents of a file described by <b>inRepositoryName</b> and <b>inPath</b>.
     * Throws a WSPException if no repository with the name <b>inRepositoryName</b>
     * has been defined or if some other error occurred while trying to retrieve the file.
     * 
     * @param inRepositoryName the Repository from which to retrieve the contents of the file
     * @param inPath the Path to the file to be retrieved
     * @throws WSPException 
     * @see com.zenravia.modules.soapcommon.WSPPublishingService#get(java.lang.String, java.lang.String)
     */
    public String get(String inRepositoryName, String inPath) 
            throws WSPException {
        
        try {
            return getRepository(inRepositoryName).get(inPath);
            
        } catch (Exception ex) {
            throw new WSPException(ex);
        }
    }    
    
    //=========================================================================
    
    /**
     * Attempts to save the content <b>inContent</b> to the specified repository 
     * and path.  Throws a NoSuchRepositoryException if no repository with the name 
     * <b>inRepositoryName</b> has been defined.  Throws a ReadOnlyRepositoryException
     * if the repository is marked as read-only.  Throws a WSPException if some other
     * error occurred while trying to save the content.
     * 
     * @param inRepositoryName the Repository in which to store the content
     * @param inPath the Path to the file in which to store the content
     * @param inContent the content to be saved
     * @throws WSPException 
     * @see com.zenravia.modules.soapcommon.WSPPublishingService#put(java.lang.String, java.lang.String, java.lang.String)
     */
    public void put(String inRepositoryName, String inPath, String inContent) 
            throws WSPException {
        
        Repository repository = getRepository(inRepositoryName);
        
        if (repository.isWriteAllowed()) {
            
            try {
                repository.put(inPath, inContent);
                
            } catch (Exception ex) {
                throw new WSPException(ex);
            }
        }
        else {

            throw new ReadOnlyRepositoryException("Repository \"" 
                    + inRepositoryName + "\" is read-only");
        }
    }
    
    //=========================================================================
    
    /**
     * Retrieves the previously set SiteContext.
     */
    protected SiteContext getSiteContext() {
        return fieldSiteContext;
    }
    
    /**
     * Fetches the {@link Repository Repository} from the 
     * {@link SiteContext SiteContext}, given its name.  If it's not found, a 
     * NoSuchRepositoryException is thrown.
     * @param inRepositoryName the Repository's name
     * @return the Repository
     * @throws NoSuchRepositoryException 
     */
    protected Repository getRepository(String inRepositoryName)
            throws NoSuchRepositoryException {
        
        Repository repository = getSiteContext().getRepository(inRepositoryName);
        if (repository == null) {
            throw new NoSuchRepositoryException("Could not find a repository"
                    + " with name \"" + inRepositoryName + "\"");
        }
            
        return repository;
    }
    
    //=========================================================================

}
