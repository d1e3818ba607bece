/*
 * Keeps one validation message per key, either null, OK, a warning or an error with text, and
 * turns them into a JGoodies ValidationResult on demand. getResult caches that result. setMessage
 * clears the cache only when a change would alter what the result shows, and needsUpdate reports
 * whether the cache is empty. Keys keep insertion order, so messages in the result follow the
 * order in which their keys were first set.
 */
package de.dortaren.sf.framework.logic;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import de.dortaren.sf.framework.goodies.DefaultValidationSupport;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Validation state holder.
 */
public class ValidationMap {
    
    //--------------------------------------------------- nested classes begin
    
    private static class SeverityMessage {
        public static SeverityMessage error(String text) {
            return new SeverityMessage(Severity.ERROR, text);
        }
        
        public static SeverityMessage warning(String text) {
            return new SeverityMessage(Severity.WARNING, text);
        }
        
        /**
         * Shared by every OK entry; it carries no text, so any two OK entries compare equal.
         */
        public static final SeverityMessage OK_MESSAGE = new SeverityMessage(Severity.OK, null);
        
        
        
        public Severity severity;
        public String text;
        
        public SeverityMessage(Severity severity, String text) {
            this.severity = severity;
            this.text = text;
        }
        
        /**
         * Compares severity by identity and text by value, with two null texts counted as equal;
         * setMessage relies on this to keep the cache when an identical message is set again.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SeverityMessage) {
                SeverityMessage msg = (SeverityMessage)obj;
                return ((severity == msg.severity)
                        && (text == null ? msg.text == null : text.equals(msg.text)));
            }
            else {
                return false;
            }
        }
        
        @Override
        public int hashCode() {
            return 31 * (severity == null ? 0 : severity.hashCode())
                    + (text == null ? 0 : text.hashCode());
        }
        
        @Override
        public String toString() {
            return new StringBuilder().
                    append("[severity=").append(severity).
                    append(", text=").append(text).
                    append("]").toString();
        }
    }
    
    //--------------------------------------------------- nested classes end
    
    
    
    private Map messages;
    /**
     * Result cached by getResult; null means it must be rebuilt.
     */
    private ValidationResult result;
    
    public ValidationMap() {
        messages = new LinkedHashMap();
    }
    
    public boolean needsUpdate() {
        return (result == null);
    }
    
    public ValidationResult getResult() {
        if (result == null) {
            // Only warnings and errors become entries, and OK or null values are skipped, so a map
            // holding only OK keys yields an empty result.
            DefaultValidationSupport support = new DefaultValidationSupport();
            
            Iterator iter = messages.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                SeverityMessage message = (SeverityMessage)entry.getValue();
                if ((message != null) && (message.severity != Severity.OK)) {
                    support.add(entry.getKey(), message.text, message.severity);
                }
            }
            
            result = support.getResult();
        }
        
        return result;
    }
    
    
    private void setMessage(Object messageKey, SeverityMessage newMessage) {
        // Decides whether the cached result is stale. Null and OK add nothing to the result, so
        // switching between them keeps the cache: OK to null, or unset to OK, leaves it alone. OK
        // to error, or warning "a" to warning "b", clears it. With no cached result there is
        // nothing to clear.
        SeverityMessage oldMessage = (SeverityMessage)messages.put(messageKey, newMessage);
        if (result != null) {
            boolean needsUpdate = false;
            
            if ((oldMessage != null) && (newMessage != null)) {
                needsUpdate = !oldMessage.equals(newMessage);
            }
            else if (oldMessage != null) {
                needsUpdate = (oldMessage.severity != Severity.OK);
            }
            else if (newMessage != null) {
                needsUpdate = (newMessage.severity != Severity.OK);
            }
            
            if (needsUpdate) {
                result = null;
            }
        }
    }
    
    /**
     * Stores a null value rather than removing the key, so the key keeps its position and isNull
     * reports true.
     */
    public void setNull(Object messageKey) {
        setMessage(messageKey, null);
    }
    
    public void setOK(Object messageKey) {
        setMessage(messageKey, SeverityMessage.OK_MESSAGE);
    }
    
    public void setWarning(Object messageKey, String text) {
        setMessage(messageKey, SeverityMessage.warning(text));
    }
    
    public void setError(Object messageKey, String text) {
        setMessage(messageKey, SeverityMessage.error(text));
    }
    
    
    /**
     * True both for keys never set and for keys set with setNull.
     */
    public boolean isNull(Object messageKey) {
        return (messages.get(messageKey) == null);
    }
    
    public boolean isOK(Object messageKey) {
        SeverityMessage message = (SeverityMessage)messages.get(messageKey);
        return (message != null) && (message.severity == Severity.OK);
    }
    
    public boolean isWarning(Object messageKey) {
        SeverityMessage message = (SeverityMessage)messages.get(messageKey);
        return (message != null) && (message.severity == Severity.WARNING);
    }
    
    public boolean isError(Object messageKey) {
        SeverityMessage message = (SeverityMessage)messages.get(messageKey);
        return (message != null) && (message.severity == Severity.ERROR);
    }
    
    /**
     * Treats a missing or null entry like an error, for callers that need a positively OK or
     * warning state.
     */
    public boolean isNullOrError(Object messageKey) {
        SeverityMessage message = (SeverityMessage)messages.get(messageKey);
        return (message == null) || (message.severity == Severity.ERROR);
    }
    
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (!(obj instanceof ValidationMap)) {
            return false;
        }
        else {
            // Equality looks only at the messages, not at whether a result is cached.
            return messages.equals(((ValidationMap)obj).messages);
        }
    }
    
    @Override
    public int hashCode() {
        return messages.hashCode();
    }
    
    @Override
    public String toString() {
        return messages.toString();
    }
}
