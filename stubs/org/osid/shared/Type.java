/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.shared;

/** A type named by authority, domain and keyword; two types are equal when those three are. */
public abstract class Type implements java.io.Serializable {
    private final String authority;
    private final String domain;
    private final String keyword;
    private final String description;

    protected Type(String authority, String domain, String keyword) {
        this(authority, domain, keyword, "");
    }

    protected Type(String authority, String domain, String keyword, String description) {
        this.authority = authority;
        this.domain = domain;
        this.keyword = keyword;
        this.description = description;
    }

    public String getAuthority() {
        return authority;
    }

    public String getDomain() {
        return domain;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEqual(Type type) {
        return type != null && authority.equals(type.getAuthority()) && domain.equals(type.getDomain())
                && keyword.equals(type.getKeyword());
    }
}
