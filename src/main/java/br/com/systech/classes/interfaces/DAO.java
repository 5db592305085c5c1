/*
 * Contract for saving a new object, updating one, and reading one by its code as text.
 */
package br.com.systech.classes.interfaces;

public interface DAO<T> {

    boolean inserir(T objeto);

    boolean alterar(T objeto);

    T get(String codigo);
}
