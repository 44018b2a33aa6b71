package comet.osidimpl.repository.sql;

/**
*
* A Type, read from one of the type tables or named by Settings.
*
*
* @package comet.osidimpl.repository.sql
*/
public class Type extends org.osid.shared.Type {
    /**
     * Adds nothing to org.osid.shared.Type; the tests use it to name types, including unknown
     * keywords.
     */
    public Type(String authority, String domain, String keyword) {
        super(authority, domain, keyword);
    }

    public Type(String authority, String domain, String keyword,
        String description) {
        super(authority, domain, keyword, description);
    }
}
