package comet.osidimpl.repository.sql;

/**
*
* A Type of this Repository, read from one of its type tables.
*
*
* @package comet.osidimpl.repository.sql
*/
public class Type extends org.osid.shared.Type {
    public Type(String authority, String domain, String keyword) {
        super(authority, domain, keyword);
    }

    public Type(String authority, String domain, String keyword,
        String description) {
        super(authority, domain, keyword, description);
    }
}
