/*
 * Holds only a nature code, set through the all-arguments constructor.
 */
package br.com.financeiro.infra.beans;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Natureza {

    private int codigo;
}
