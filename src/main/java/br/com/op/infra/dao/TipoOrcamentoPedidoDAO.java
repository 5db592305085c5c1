/*
 * Reads one document type by its code. Each call to get opens its own connection through
 * ConexaoBanco and closes the connection and the statement in finally. On any driver or SQL error
 * it shows an error window and returns null.
 */
package br.com.op.infra.dao;

import br.com.op.infra.beans.TipoOrcamentoPedido;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TipoOrcamentoPedidoDAO {

    /**
     * Kept as fields only so that the finally block can close them; each call replaces them.
     */
    private Connection conexao;
    private PreparedStatement statment;

    /**
     * Retorna null quando nenhum tipo tem o código.
     */
    public TipoOrcamentoPedido get(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            statment = conexao.prepareStatement("SELECT * FROM TIPO_ORCAMENTO_PEDIDO WHERE CODIGO = ?");
            // The code is bound as text, in the form the caller passes it.
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            if (rs.next()) {
                // Only the first matching row is read.
                return new TipoOrcamentoPedido(rs.getInt("CODIGO"), rs.getString("DESCRICAO"));
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
                    Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // Reached both when nothing matched and after an error window was shown, so null covers
        // both cases.
        return null;
    }
}
