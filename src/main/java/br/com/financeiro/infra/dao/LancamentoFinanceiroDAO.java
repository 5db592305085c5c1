/*
 * Inserts one financial entry into LANCAMENTO_FINANCEIRO. Ten columns are bound to ten
 * placeholders in column order. The method returns true on success, or false after showing an
 * error view, and the connection and statement fields are closed in finally either way.
 */
package br.com.financeiro.infra.dao;

import br.com.biblioteca.BibliotecaDAO;
import br.com.biblioteca.BibliotecaDatas;
import br.com.financeiro.infra.beans.LancamentoFinanceiro;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LancamentoFinanceiroDAO {

    private Connection conexao;
    private PreparedStatement statment;

    public boolean inserir(LancamentoFinanceiro lancamentofinanceiro) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "INSERT INTO LANCAMENTO_FINANCEIRO (CODIGO_EMPRESA, CODIGO_CONTA_ORIGEM, CODIGO_CONTA_DESTINO, CODIGO_FORNECEDOR, DATA, VALOR, DESCRICAO, LANCAMENTO_AUTOMATICO, LANCAMENTO_PROTEGIDO, CODIGO_TITULO_FINANCEIRO) VALUES ("
                    + BibliotecaDAO.createQuestionParams(10) + ");";
            statment = conexao.prepareStatement(sql);
            // index++ moves through the placeholders, so the set calls must follow the column list
            // exactly.
            int index = 1;
            // Company and both accounts must be set. A null one throws NullPointerException, which
            // this catch does not handle.
            statment.setInt(index++, lancamentofinanceiro.getCodigo_empresa().getCodigo());
            statment.setInt(index++, lancamentofinanceiro.getCodigo_conta_origem().getCodigo());
            statment.setInt(index++, lancamentofinanceiro.getCodigo_conta_destino().getCodigo());
            // The supplier is optional: its code is bound as text, or null when there is none.
            statment.setString(index++, lancamentofinanceiro.getCodigo_fornecedor() != null ? String.valueOf(lancamentofinanceiro.getCodigo_fornecedor().getCodigo()) : null);
            // The date is sent as "yyyy-MM-dd HH:mm:ss" text. A null date passes null, because
            // BibliotecaDatas.format returns null for it.
            statment.setString(index++, BibliotecaDatas.format(lancamentofinanceiro.getData(), "yyyy-MM-dd HH:mm:ss"));
            statment.setBigDecimal(index++, lancamentofinanceiro.getValor());
            statment.setString(index++, lancamentofinanceiro.getDescricao());
            statment.setBoolean(index++, lancamentofinanceiro.isLancamento_automatico());
            statment.setBoolean(index++, lancamentofinanceiro.isLancamento_protegido());
            // The link to the source title is optional and bound the same way as the supplier.
            statment.setString(index++, lancamentofinanceiro.getCodigo_titulo_financeiro() != null ? String.valueOf(lancamentofinanceiro.getCodigo_titulo_financeiro().getCodigo()) : null);
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
                    Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            // Returns false only after the error dialog has been shown.
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }
}
