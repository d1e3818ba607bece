/*
 * Checks an entity bean's primary and foreign keys against a database while it is edited, and
 * records each key's outcome in a ValidationMap. Each key is described by a StatementInfo: a query
 * whose parameters come from the bean's inProperties and whose single matching row may be copied
 * back into outProperties. Subclasses supply the keys by overriding getPrimaryKeyInfo and
 * getForeignKeyInfos, which return null here, so no checks run. startEditing checks every key when
 * editing begins, and valueChanged rechecks only the keys whose inProperties contain the changed
 * property.
 */
package de.dortaren.sf.framework.logic;

import de.dortaren.sf.framework.data.DataManager;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.goodies.BeanUtilities;
import de.dortaren.sf.framework.util.ArrayUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * BeanLogic for supporting entities identified by primary or foreign keys and
 * mapped to SQL.
 */
public class SQLBeanLogic extends BeanLogic {
    
    //--------------------------------------------------- nested classes begin
    
    /*
     * Structure containing some fundamental information for statements against
     * a database.
     */
    public static class StatementInfo {
        /**
         * Result codes of executeSQL; NOT_EXECUTED means some input property was null or empty, so
         * no query ran.
         */
        public static final int NOT_EXECUTED = -1;
        public static final int NO_SUCH_ROW = 0;
        public static final int EXACTLY_ONE_ROW = 1;
        public static final int MORE_THAN_ONE_ROW = 2;
        
        /**
         * Query whose parameter placeholders are bound in inProperties order; the constructor
         * rejects null.
         */
        public String sql;
        /**
         * Bean properties supplying the query parameters; null runs the query without binding any.
         */
        public String[] inProperties;
        /**
         * Bean properties receiving columns 1..n of the matching row; null leaves the bean
         * untouched.
         */
        public String[] outProperties;
        
        public StatementInfo(String sql, String[] inProperties) {
            this(sql, inProperties, null);
        }
        
        public StatementInfo(String sql, String[] inProperties, String[] outProperties) {
            if (sql == null) {
                throw new NullPointerException("sql must not be null");
            }
            
            this.sql = sql;
            this.inProperties = inProperties;
            this.outProperties = outProperties;
        }
        
        /**
         * Reads inProperties from the bean, runs the query and classifies the row count, calling
         * next at most twice. If any input value is null or empty, the query is skipped: for
         * inProperties {"customerId"} with an empty customerId, the result is NOT_EXECUTED.
         * outProperties receive the row's values only on EXACTLY_ONE_ROW. On any other code they
         * are all set to null, so the bean never keeps values from a missing or ambiguous match.
         */
        public int executeSQL(Connection connection, Object bean) throws SQLException {
            // Starts at EXACTLY_ONE_ROW so it doubles as the flag that lets the query run; the
            // query's outcome then overwrites it.
            int result = EXACTLY_ONE_ROW;
            Object[] inValues = null;
            
            if (inProperties != null) {
                inValues = new Object[inProperties.length];
                for (int i = 0; i < inProperties.length; i++) {
                    inValues[i] = BeanUtilities.getValue(bean, inProperties[i]);
                    if (BeanUtilities.isNullOrEmpty(inValues[i])) {
                        result = NOT_EXECUTED;
                        break;
                    }
                }
            }
            
            Object[] outValues = null;
            if (result == EXACTLY_ONE_ROW) {
                PreparedStatement ps = connection.prepareStatement(sql);
                try {
                    if (inProperties != null) {
                        setInValues(ps, bean, inValues);
                    }
                    
                    ResultSet rs = ps.executeQuery();
                    try {
                        if (rs.next()) {
                            if (outProperties != null) {
                                // Values go into a buffer first and reach the bean only after the
                                // row count is known.
                                outValues = new Object[outProperties.length];
                                getOutValues(rs, bean, outValues);
                            }
                            // A second row makes the key ambiguous, and the buffered first-row
                            // values are then discarded below.
                            result = rs.next() ? MORE_THAN_ONE_ROW : EXACTLY_ONE_ROW;
                        }
                        else {
                            result = NO_SUCH_ROW;
                        }
                    }
                    finally {
                        rs.close();
                    }
                }
                finally {
                    // The nested finally blocks close the result set and statement even when
                    // binding, executing or reading throws.
                    ps.close();
                }
            }
            
            if (outProperties != null) {
                if (result == EXACTLY_ONE_ROW) {
                    for (int i = 0; i < outProperties.length; i++) {
                        BeanUtilities.setValue(bean, outProperties[i], outValues[i]);
                    }
                }
                else {
                    for (int i = 0; i < outProperties.length; i++) {
                        BeanUtilities.setValue(bean, outProperties[i], null);
                    }
                }
            }
            
            return result;
        }
        
        /**
         * Binds inValues[i] to placeholder i+1, so the SQL's placeholders must appear in the same
         * order as inProperties.
         */
        public void setInValues(PreparedStatement ps, Object bean, Object[] inValues) throws SQLException {
            for (int i = 0; i < inProperties.length; i++) {
                SQLUtilities.setObject(ps, i + 1, inValues[i]);
            }
        }
        
        /**
         * Reads column i+1 into outValues[i], converted to the declared type of the matching bean
         * property, so the selected columns must follow outProperties order.
         */
        public void getOutValues(ResultSet rs, Object bean, Object[] outValues) throws SQLException {
            for (int i = 0; i < outProperties.length; i++) {
                outValues[i] = SQLUtilities.getObject(rs, i + 1, BeanUtilities.getType(bean, outProperties[i]));
            }
        }
    }
    
    //--------------------------------------------------- nested classes end
    
    
    
    /**
     * Constructs a SQLBeanLogic with the specified LogicEnvironment.
     */
    public SQLBeanLogic(LogicEnvironment env) {
        super(env);
    }
    
    
    /**
     * Returns the primary key information. Returns null by default.
     */
    protected StatementInfo getPrimaryKeyInfo() {
        // Returning null disables primary key checks in startEditing and valueChanged; a subclass
        // overrides this to supply its key query.
        return null;
    }
    
    /**
     * Checks the primary key.
     * 
     * @param validationMap the ValidationMap to hold validation state
     * @param bean the entity to be validated
     */
    protected void checkPrimaryKey(ValidationMap validationMap, Object bean, StatementInfo primaryKeyInfo) {
        // For a key being created, no existing row is the good case. NO_SUCH_ROW marks the key OK,
        // one row reports that it already exists, and two or more report too many rows. A database
        // failure is logged and reported as "cannot be validated" rather than thrown, and an empty
        // key clears the entry with setNull.
        Object messageKey = getMessageKey(bean.getClass(), primaryKeyInfo.inProperties);
        
        int result;
        try {
            result = primaryKeyInfo.executeSQL(connection(), bean);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "database access failed", e);
            validationMap.setError(messageKey, i18n().getString("beanLogic.cannotBeValidatedMessage"));
            return;
        }
        
        switch (result) {
            case StatementInfo.NOT_EXECUTED:
                validationMap.setNull(messageKey);
                break;
            case StatementInfo.NO_SUCH_ROW:
                validationMap.setOK(messageKey);
                break;
            case StatementInfo.EXACTLY_ONE_ROW:
                validationMap.setError(messageKey, i18n().getString("beanLogic.alreadyExistsMessage"));
                break;
            case StatementInfo.MORE_THAN_ONE_ROW:
                validationMap.setError(messageKey, i18n().getString("beanLogic.tooManyRowsMessage"));
                break;
            default:
                break;
        }
    }
    
    /**
     * Resets the primary key.
     * 
     * @param bean the entity to be reset
     */
    protected void resetPrimaryKey(Object bean, StatementInfo primaryKeyInfo) {
        // Clears every key property so that a copied bean does not keep the source row's key; the
        // validation state is left as it is.
        for (int i = 0; i < primaryKeyInfo.inProperties.length; i++) {
            BeanUtilities.setValue(bean, primaryKeyInfo.inProperties[i], null);
        }
    }
    
    /**
     * Returns the foreign key information. Returns null by default.
     */
    protected StatementInfo[] getForeignKeyInfos() {
        // Returning null disables foreign key checks; a subclass overrides this with one
        // StatementInfo per referenced entity.
        return null;
    }
    
    /**
     * Checks a foreign key.
     * 
     * @param validationMap the ValidationMap to hold validation state
     * @param bean the entity to be validated
     */
    protected void checkForeignKey(ValidationMap validationMap, Object bean, StatementInfo foreignKeyInfo) {
        // The reverse of checkPrimaryKey: a foreign key must reference exactly one existing row,
        // so NO_SUCH_ROW is an error and EXACTLY_ONE_ROW is OK. Failures and empty keys are
        // handled the same way.
        Object messageKey = getMessageKey(bean.getClass(), foreignKeyInfo.inProperties);
        
        int result;
        try {
            result = foreignKeyInfo.executeSQL(connection(), bean);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "database access failed", e);
            validationMap.setError(messageKey, i18n().getString("beanLogic.cannotBeValidatedMessage"));
            return;
        }
        
        switch (result) {
            case StatementInfo.NOT_EXECUTED:
                validationMap.setNull(messageKey);
                break;
            case StatementInfo.NO_SUCH_ROW:
                validationMap.setError(messageKey, i18n().getString("beanLogic.doesNotExistMessage"));
                break;
            case StatementInfo.EXACTLY_ONE_ROW:
                validationMap.setOK(messageKey);
                break;
            case StatementInfo.MORE_THAN_ONE_ROW:
                validationMap.setError(messageKey, i18n().getString("beanLogic.tooManyRowsMessage"));
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void startEditing(ValidationMap validationMap, Object bean, int editMode) {
        super.startEditing(validationMap, bean, editMode);
        
        // Only MODE_NEW queries for an existing row; every other mode marks the key OK without a
        // query. For MODE_COPY the key is marked OK first and its properties are cleared
        // afterwards.
        StatementInfo primaryKeyInfo = getPrimaryKeyInfo();
        if (primaryKeyInfo != null) {
            if (editMode == DataManager.MODE_NEW) {
                checkPrimaryKey(validationMap, bean, primaryKeyInfo);
            }
            else {
                validationMap.setOK(getMessageKey(bean.getClass(), primaryKeyInfo.inProperties));
            }
            
            if (editMode == DataManager.MODE_COPY) {
                resetPrimaryKey(bean, primaryKeyInfo);
            }
        }
        
        // Foreign keys are checked in every edit mode.
        StatementInfo[] foreignKeyInfos = getForeignKeyInfos();
        if (foreignKeyInfos != null) {
            for (int i = 0; i < foreignKeyInfos.length; i++) {
                checkForeignKey(validationMap, bean, foreignKeyInfos[i]);
            }
        }
    }
    
    @Override
    protected void valueChanged(ValidationMap validationMap, Object bean, String propertyName, Object oldValue, Object newValue) {
        super.valueChanged(validationMap, bean, propertyName, oldValue, newValue);
        
        StatementInfo primaryKeyInfo = getPrimaryKeyInfo();
        if (primaryKeyInfo != null) {
            // Only a change to one of the key's own properties triggers a query, so unrelated
            // edits do not reach the database.
            if (ArrayUtilities.indexOf(primaryKeyInfo.inProperties, propertyName) != -1) {
                checkPrimaryKey(validationMap, bean, primaryKeyInfo);
            }
        }
        
        StatementInfo[] foreignKeyInfos = getForeignKeyInfos();
        if (foreignKeyInfos != null) {
            for (int i = 0; i < foreignKeyInfos.length; i++) {
                // A property shared by several foreign keys causes each of those keys to be
                // rechecked.
                if (ArrayUtilities.indexOf(foreignKeyInfos[i].inProperties, propertyName) != -1) {
                    checkForeignKey(validationMap, bean, foreignKeyInfos[i]);
                }
            }
        }
    }
}
