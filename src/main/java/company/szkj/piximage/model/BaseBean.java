/*
 * Empty Serializable base type that declares no fields or methods.
 */
package company.szkj.piximage.model;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
