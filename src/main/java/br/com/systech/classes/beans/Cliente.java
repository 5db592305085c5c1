/*
 * Customer record filled by ClienteDAO from CLIENTE; toString returns nome, so components that
 * display the object show the name.
 */
package br.com.systech.classes.beans;

import lombok.Data;

@Data
public class Cliente {

    private int codigo;
    private String nome;
    private String cpf_cnpj;
    private boolean transportador;

    @Override
    public String toString() {
        return nome;
    }
}
