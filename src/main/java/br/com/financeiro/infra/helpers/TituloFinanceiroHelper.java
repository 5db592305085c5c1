/*
 * Deletes financial titles through the one TituloFinanceiroDAO given at construction. Bulk
 * deletion walks a document's title list and stops with a DominiosException at the first null
 * entry or the first deletion the DAO refuses. Single deletion first checks that the title exists,
 * then asks the DAO to delete it.
 */
package br.com.financeiro.infra.helpers;

import br.com.biblioteca.enums.ErrorLevel;
import br.com.financeiro.infra.beans.TituloFinanceiro;
import br.com.financeiro.infra.dao.TituloFinanceiroDAO;
import br.com.financeiro.infra.exceptions.QuitacaoException;
import br.com.systech.classes.exceptions.DominiosException;

import java.util.List;

/**
 * Exclusão de títulos financeiros com os seus vínculos e lançamentos.
 */
public class TituloFinanceiroHelper {

    private final TituloFinanceiroDAO tituloFinanceiroDAO;

    public TituloFinanceiroHelper(TituloFinanceiroDAO tituloFinanceiroDAO) {
        this.tituloFinanceiroDAO = tituloFinanceiroDAO;
    }

    /**
     * Exclui os títulos de um orçamento/pedido. Um vínculo a um título que não existe mais, ou
     * uma exclusão que falha, interrompe com DominiosException.
     */
    public boolean excluirFinanceirosPorOrcamento(int codigoOrcamentoPedido, List<TituloFinanceiro> titulos) throws DominiosException {
        // Titles are deleted in list order, and those deleted before a failing entry are not
        // restored here. An empty list deletes nothing and returns true.
        for (TituloFinanceiro titulo : titulos) {
            if (titulo == null) {
                throw new DominiosException("Erro ao excluir financeiros",
                        "O Orçamento/Pedido n° " + codigoOrcamentoPedido + " está vinculado a um título financeiro inexistente!", ErrorLevel.ERROR);
            }
            // The DAO takes the code as text, so the int code goes through String.valueOf.
            if (!tituloFinanceiroDAO.excluir(String.valueOf(titulo.getCodigo()))) {
                throw new DominiosException("Erro ao excluir financeiros",
                        "O título financeiro n° " + titulo.getCodigo() + " do Orçamento/Pedido n° " + codigoOrcamentoPedido + " não pode ser excluído!", ErrorLevel.ERROR);
            }
        }
        return true;
    }

    public boolean processarExcluirFinanceiro(String codigoTitulo) throws QuitacaoException {
        // A missing title raises QuitacaoException. Otherwise the result is whatever excluir
        // returns, so false means the DAO refused the deletion.
        if (tituloFinanceiroDAO.get(codigoTitulo) == null) {
            throw new QuitacaoException("Erro ao excluir financeiro", "Título financeiro n° " + codigoTitulo + " não encontrado!", ErrorLevel.ERROR);
        }
        return tituloFinanceiroDAO.excluir(codigoTitulo);
    }
}
