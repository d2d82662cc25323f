/*
 * Reads the reference attribute of one AP from the ATTRIBUTE table. The connection comes from the
 * inherited getConn using the JNDI name fixed at construction. Columns are read by the labels that
 * AttributeModel.TableFields names give, and try-with-resources closes all JDBC resources.
 */
package es.solbedex.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Attribute extends Table{
    
    static final Logger logger = LoggerFactory.getLogger(Attribute.class.getName());
    
    private final String jndiName;
    
    public Attribute(String jndiName) {
        this.jndiName = jndiName;
    }
    
    /**
     * Returns null both when no row matches and when an exception occurs. If several rows match,
     * each one overwrites attrs, so the model built from the last row read is returned.
     */
    public AttributeModel getReferenceAttributesByAp(String idAp) {
    

		AttributeModel attrs = null;
		int id;
		String uri;
		String name;
		String defaultValue;
		String legalPerson;
		String context;
		boolean required;
		String nameSpace;
		String type;
		String prefix;
		boolean referenceAttribute;

		String sql = "SELECT * FROM ATTRIBUTE WHERE AP_ID = ? AND REFERENCE_ATTRIBUTE = 1";
		
		try (Connection con = getConn(jndiName);
				PreparedStatement ps = con.prepareStatement(sql)) {
		
			// The AP id is bound as a string, which matches how Ap reads AP ids into ApModel.
			ps.setString(1, idAp);
		
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
		
					id = rs.getInt(AttributeModel.TableFields.ID.toString());
                    uri = rs.getString(AttributeModel.TableFields.URI.toString());
                    name = rs.getString(AttributeModel.TableFields.NAME.toString());
                    defaultValue = rs.getString(AttributeModel.TableFields.DEFAULT_VALUE.toString());
                    legalPerson = rs.getString(AttributeModel.TableFields.LEGAL_PERSON.toString());
                    context = rs.getString(AttributeModel.TableFields.CONTEXT.toString());
                    required = rs.getBoolean(AttributeModel.TableFields.REQUIRED.toString());
                    nameSpace = rs.getString(AttributeModel.TableFields.NAMESPACE.toString());
                    type = rs.getString(AttributeModel.TableFields.TYPE.toString());
                    prefix = rs.getString(AttributeModel.TableFields.PREFIX.toString());		
                    referenceAttribute = rs.getBoolean(AttributeModel.TableFields.REFERENCE_ATTRIBUTE.toString());
                         

					attrs = new AttributeModel(id, uri, name, defaultValue, legalPerson, 
                         context, required, nameSpace, type, prefix, referenceAttribute);
				}
			}
		} catch (Exception ex) {
			// Failure is reported by returning null rather than by throwing, and the stack trace
			// is logged only at debug level.
			logger.error("Se produjo un error al cargar los SPs de BBDD");
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			return null;
		}

		return attrs;
	}
    
    
}
