// Settings of the backend. The app's res/values/strings.xml names the same id, key and URL.
const path = require('path');

module.exports = {
  port: 1337,
  databaseURI: process.env.GRIP_DATABASE_URI || 'postgres://grip:grip@localhost:5432/grip',
  appId: 'grip',
  clientKey: 'grip-client-key',
  masterKey: process.env.GRIP_MASTER_KEY || 'grip-master-key-local',
  serverURL: 'http://localhost:1337/parse',
  dataDir: path.join(__dirname, 'data'),
};
