/*
 * Company record filled by EmpresaDAO from the EMPRESA columns; Lombok generates its accessors.
 */
package br.com.systech.classes.beans;

import lombok.Data;

@Data
public class Empresa {

    private int codigo;
    private String razao_social;
    private String nome_fantasia;
    private String cnpj;
}
