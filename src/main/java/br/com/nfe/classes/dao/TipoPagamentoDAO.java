package br.com.nfe.classes.dao;

import br.com.systech.classes.dao.ClienteDAO;

/**
 * Os tipos de pagamento lidos pelo módulo fiscal: a mesma tabela do financeiro.
 */
public class TipoPagamentoDAO extends br.com.financeiro.infra.dao.TipoPagamentoDAO {

    /**
     * Always built with a new ClienteDAO, which the parent constructor requires.
     */
    public TipoPagamentoDAO() {
        super(new ClienteDAO());
    }
}
