/*
 * Loads one default-account record from CONTA_PADRAO by its code. It then resolves the origin and
 * destination account codes through ContaDAO, each with its own query and connection while this
 * query's connection is still open. A missing row or a database error gives null.
 */
package br.com.financeiro.infra.dao;

import br.com.financeiro.infra.beans.ContaPadrao;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ContaPadraoDAO {

    private Connection conexao;
    private PreparedStatement statment;

    /**
     * Retorna null quando não há contas padrão com a chave.
     */
    public ContaPadrao get(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            statment = conexao.prepareStatement("SELECT * FROM CONTA_PADRAO WHERE CODIGO = ?");
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            if (rs.next()) {
                // A ContaDAO lookup that finds no account leaves that side null in the result.
                ContaDAO contaDAO = new ContaDAO();
                ContaPadrao contaPadrao = new ContaPadrao();
                contaPadrao.setCodigo(rs.getInt("CODIGO"));
                contaPadrao.setDescricao(rs.getString("DESCRICAO"));
                contaPadrao.setCodigo_conta_origem(contaDAO.get(rs.getString("CODIGO_CONTA_ORIGEM")));
                contaPadrao.setCodigo_conta_destino(contaDAO.get(rs.getString("CODIGO_CONTA_DESTINO")));
                // Returning here still runs finally, so the connection and statement are closed.
                return contaPadrao;
            }
        } catch (ClassNotFoundException | SQLException ex) {
            // The error path falls through to return null, just like a missing row.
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
        return null;
    }
}
