/*
 * User record filled by UsuarioDAO from USUARIO, where id maps the ID column.
 */
package br.com.systech.classes.beans;

import lombok.Data;

@Data
public class Usuario {

    private int id;
    private String nome;
    private String login;
}
