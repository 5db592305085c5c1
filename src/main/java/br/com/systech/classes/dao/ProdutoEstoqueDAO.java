/*
 * Writes stock data. alterarSaldoProdutoEstoque shifts one product's balance for one company in
 * PRODUTO_ESTOQUE, and inserirRegistroMovimentacaoEstoque appends a movement row to ESTOQUE. Each
 * method opens and closes its own connection, so the two writes are separate statements. Each
 * returns true when the statement ran and false after logging the error and showing it in an
 * ErrorController window.
 */
package br.com.systech.classes.dao;

import br.com.biblioteca.BibliotecaDAO;
import br.com.biblioteca.BibliotecaDatas;
import br.com.systech.classes.beans.Estoque;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.error.ErrorController;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Saldo de estoque dos produtos por empresa (PRODUTO_ESTOQUE) e as movimentações (ESTOQUE).
 */
public class ProdutoEstoqueDAO {

    private Connection conexao;
    private PreparedStatement statment;

    /**
     * operacao "+" soma a quantidade ao saldo; "-" a retira.
     */
    public boolean alterarSaldoProdutoEstoque(int codigoEmpresa, int codigoProduto, BigDecimal quantidade, String operacao) {
        try {
            conexao = ConexaoBanco.conexao();
            // SALDO + ? adjusts the stored balance inside the database, so the new value does not
            // depend on a balance read earlier by the client.
            statment = conexao.prepareStatement("UPDATE PRODUTO_ESTOQUE SET SALDO = SALDO + ? WHERE CODIGO_EMPRESA = ? AND CODIGO_PRODUTO = ?;");
            // With quantidade 3 and operacao "-", -3 is bound and the balance drops by 3; any
            // other operacao, including null, binds 3 and adds it.
            statment.setBigDecimal(1, "-".equals(operacao) ? quantidade.negate() : quantidade);
            statment.setInt(2, codigoEmpresa);
            statment.setInt(3, codigoProduto);
            // The affected-row count is ignored, so a company and product pair with no
            // PRODUTO_ESTOQUE row still returns true.
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(),
                    Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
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

    /**
     * The caller must set every linked bean and data_entrada, because their values are read
     * directly; a null there throws an exception that this catch does not handle.
     */
    public boolean inserirRegistroMovimentacaoEstoque(Estoque estoque) {
        try {
            conexao = ConexaoBanco.conexao();
            // createQuestionParams(6) supplies the placeholders for the six listed columns, so the
            // column list, this count and the binds below must stay in step.
            statment = conexao.prepareStatement("INSERT INTO ESTOQUE (CODIGO_EMPRESA, CODIGO_USUARIO, CODIGO_PRODUTO, DATA_ENTRADA, OPERACAO, QUANTIDADE) VALUES ("
                    + BibliotecaDAO.createQuestionParams(6) + ");");
            // index++ binds the values in the order of the column list, from 1 to 6.
            int index = 1;
            statment.setInt(index++, estoque.getCodigo_empresa().getCodigo());
            statment.setInt(index++, estoque.getCodigo_usuario().getId());
            statment.setInt(index++, estoque.getCodigo_produto().getCodigo());
            // The timestamp is sent as text in yyyy-MM-dd HH:mm:ss form; the connection's
            // stringtype=unspecified setting lets the database convert it to the column's type.
            statment.setString(index++, BibliotecaDatas.format(estoque.getData_entrada(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(index++, estoque.getOperacao());
            statment.setBigDecimal(index++, estoque.getQuantidade());
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
                    Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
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
