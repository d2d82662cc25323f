/*
 * Holds one row of the ATTRIBUTE table as a mutable bean that is filled through the full
 * constructor and read through getters. Attribute passes the toString() of each nested TableFields
 * constant to the ResultSet getters as a column label. For an enum with no override, toString() is
 * the constant's name. The constructor parameters follow the same column order as the numbered
 * list below.
 */
package es.solbedex.db;

public class AttributeModel {

    /**
     * Constant names must match the ATTRIBUTE column labels exactly, because renaming one breaks
     * its lookup in Attribute. Reordering the constants changes nothing there, since lookups are
     * by label.
     */
    public enum TableFields {
        ID,
        URI,
        NAME,
        DEFAULT_VALUE,
        LEGAL_PERSON,
        CONTEXT,
        REQUIRED,
        NAMESPACE,
        TYPE, 
        PREFIX, 
        REFERENCE_ATTRIBUTE
        
    };
    private int id;
    private String uri;
    private String name;
    private String defaultValue;
    private String legalPerson;
    private String context;
    private boolean required;
    private String nameSpace;
    private String type;
    private String prefix;
    /**
     * Set from REFERENCE_ATTRIBUTE. Attribute only queries rows where that column is 1, which
     * getBoolean reads as true, so every model it builds carries true here.
     */
    private boolean referenceAttribute;

    /*
	 * 1 =>	id
	 * 2 => uri
	 * 3 => name
	 * 4 => default_value
	 * 5 => legal_person
	 * 6 => context
	 * 7 => required
	 * 8 => namespace
	 * 9 => type
	 * 10 => prefix
     * 11 => reference_attribute
     */

    public AttributeModel(int id, String uri, String name, String defaultValue, String legalPerson, String context, boolean required, String nameSpace, String type, String prefix, boolean referenceAttribute) {
        this.id = id;
        this.uri  = uri;
        this.name = name;
        this.defaultValue  = defaultValue;
        this.legalPerson = legalPerson;
        this.context = context;
        this.required = required;
        this.nameSpace = nameSpace;
        this.type = type;
        this.prefix = prefix;
        this.referenceAttribute = referenceAttribute;
    }

    public int getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public String getContext() {
        return context;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * The accessor pair is named getNamespace and setNamespace while the field is nameSpace, so
     * bean tools see a property called namespace.
     */
    public String getNamespace() {
        return nameSpace;
    }
    public String getType() {
        return type;
    }
    public String getPrefix() {
        return prefix;
    }
    public boolean isReferenceAttribute() {
        return referenceAttribute;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setNamespace(String namespace) {
        this.nameSpace = namespace;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    
    public void setReferenceAttribute(boolean referenceAttribute) {
        this.referenceAttribute = referenceAttribute;
    }
    
    
}
